/*
 * Holds fixed texts that the request handlers hand to callers on failure, and the brackets that
 * wrap an operator's display name.
 */
package unnamed;

/**
 * Constants shared by the request handlers.
 */
public class AppConstants {

	public static final boolean DEBUG = false;

	public static final String MSG_NOT_FOUND = "The requested service was not found.";
	public static final String MSG_SERVER_ERROR = "The server had an error. Please try again.";
	public static final String MSG_SERVICE_UNAVAILABLE = "The service is unavailable. Please try again later.";
	public static final String MSG_GATEWAY_TIMEOUT = "The server took too long to answer. Please try again.";
	public static final String MSG_UNKNOWN_ERROR = "Something went wrong. Please try again.";

	/**
	 * The tests expect provider name One to show as [One].
	 */
	public static final String LABEL_PREFIX = "[";
	public static final String LABEL_SUFFIX = "]";
}
