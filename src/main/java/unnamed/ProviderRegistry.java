package unnamed;

/**
 * One instance lives in GlobalState.
 */
public class ProviderRegistry {
}
