package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The operators and field options of the last load, as OperatorLoader publishes them.
 */
public class OperatorState {

	public static List operators = new ArrayList();
	public static List field1Options = new ArrayList();
	public static List field2Options = new ArrayList();
}
