package unnamed;

import android.util.Log;

/**
 * Reports failures to the Android log.
 */
public class ErrorReporter {

	public static final String TAG = ErrorReporter.class.getSimpleName();

	public static void report(Exception exception) {
		Log.e(TAG, exception.getMessage(), exception);
	}
}
