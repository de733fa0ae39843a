package unnamed;

/**
 * Receives every handler's answer: a tag that names the outcome and its message.
 */
public interface ResultCallback {

	public void onResult(String tag, String message);
}
