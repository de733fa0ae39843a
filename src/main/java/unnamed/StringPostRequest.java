package unnamed;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A POST that sends its params as a form body and hands the response body on as a String.
 */
public class StringPostRequest extends StringRequest {

	private Map params;

	public StringPostRequest(String url, Map params, Response.Listener listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map getParams() {
		return params;
	}
}
