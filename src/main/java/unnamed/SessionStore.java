/*
 * Persists two values in a private SharedPreferences file named session: the session id as plain
 * text and an operator list turned into JSON by Gson. Writes use apply, so they return before
 * reaching disk.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

/**
 * Keeps the session id and the last loaded operators in SharedPreferences.
 */
public class SessionStore {

	private static final String PREFERENCES = "session";
	private static final String KEY_SESSION_ID = "session_id";
	private static final String KEY_OPERATORS = "operators";
	private SharedPreferences preferences;

	public SessionStore(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void saveSessionId(String sessionId) {
		preferences.edit().putString(KEY_SESSION_ID, sessionId).apply();
	}

	public String getSessionId() {
		// Returns an empty string until an id has been saved.
		return preferences.getString(KEY_SESSION_ID, "");
	}

	public void saveOperators(List operators) {
		preferences.edit().putString(KEY_OPERATORS, new Gson().toJson(operators)).apply();
	}
}
