package unnamed;

import com.android.volley.Response;

/**
 * Volley's raw response listener; the handlers implement it with onResponse(Object).
 */
public interface ResponseListener extends Response.Listener {
}
