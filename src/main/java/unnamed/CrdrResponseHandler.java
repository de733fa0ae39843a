package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

/**
 * One shared instance; unlike the other handlers it reads "statuscode" and "status" and stores no
 * session id.
 */
public class CrdrResponseHandler implements Listener, ErrorListener{


	public static final String TAG = CrdrResponseHandler.class.getSimpleName();
	RequestQueue queue;
	ResultCallback callback;
	Context context;
	private static CrdrResponseHandler instance;
	private static SessionStore sessionStore;
	private String lastRequest="blank";
	
	/***
	 * Private constructor, use getInstance
	 * @param context
	 */
	private CrdrResponseHandler(Context context)
	{
		this.context = context;
		queue = VolleySingleton.getInstance(context).getRequestQueue();
	}
	
	/***
	 * Responsible to return singleton intance
	 * of this CrdrResponseHandler
	 * @param context
	 * @return CrdrResponseHandler instance
	 */
	public static CrdrResponseHandler getInstance(Context context)
	{
		// Not synchronized; only the first caller's context is kept, and later contexts are
		// ignored.
		if (instance == null) {
			instance = new CrdrResponseHandler(context);
			sessionStore = new SessionStore(context);
		}
		return instance;
		
	}
	
	/***
	 * Responsible dispatch the error message
	 */
	@Override
	public void onErrorResponse(VolleyError volleyError) {
		try{
			NetworkResponse networkResponse = volleyError.networkResponse;
			// Failures with no response body, such as timeouts, answer the unknown error.
			if (networkResponse != null && networkResponse.data != null) 
			{
				int statusCode = networkResponse.statusCode;
				
				if (statusCode == 404) {
					callback.onResult("ERROR",AppConstants.MSG_NOT_FOUND);
				   } 
				else if (statusCode == 500) {
					callback.onResult("ERROR",AppConstants.MSG_SERVER_ERROR);
				} 
				else if (statusCode == 503) {
					callback.onResult("ERROR",AppConstants.MSG_SERVICE_UNAVAILABLE);
				} 
				else if (statusCode == 504) {
					callback.onResult("ERROR",AppConstants.MSG_GATEWAY_TIMEOUT);
				} 
				else {
					//unexpected
					callback.onResult("ERROR",AppConstants.MSG_UNKNOWN_ERROR);
				}
				if (AppConstants.DEBUG) {
					Log.e(TAG, "onErrorResponse  :: " + volleyError.getMessage());
				}
			} 
			else {
				callback.onResult("ERROR",AppConstants.MSG_UNKNOWN_ERROR);
			}
		}
		
		catch (Exception exception) {
			exception.printStackTrace();
			callback.onResult("ERROR",AppConstants.MSG_UNKNOWN_ERROR);
		} 
		// Runs for every error and is tagged with the latest request text.
		ErrorReporter.report(new Exception(lastRequest+" "+volleyError.toString()));
	}
	
	/***************
	 *  Custom Method to Dispatch Request 
	 * @param callback
	 * @param url
	 * @param params
	 */
	public void sendRequest(ResultCallback callback,String url,Map params)
	{
		// Each request's listeners set its own caller's callback back before its answer is handled.
		this.callback = callback;
		lastRequest = url+params.toString();
		/**
		 * Process the request and add it queue
		 */
		StringPostRequest stringPostRequest = new StringPostRequest(url,
				params, object -> { this.callback = callback; onResponse(object); },
				volleyError -> { this.callback = callback; onErrorResponse(volleyError); });
		if (AppConstants.DEBUG) 
		{
			Log.e(TAG, url+params.toString());
		}
		/***
		 * Retry Policy
		 */
		stringPostRequest.setRetryPolicy(new DefaultRetryPolicy(
				300000, // 300 sec max in request timeout  
				1,  // 1 retry
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 1.0 backoff set

		// With one retry under Volley's rule, the retry waits 300000 + 300000 × 1 = 600000 ms, so
		// about 900 s in all.
		queue.add(stringPostRequest);
	}
	
	@Override
	public void onResponse(Object object) {
		handleResponse((String)object);
	}
	
	/****
	 * Responsible to perform some task on 
	 * response
	 * @param response
	 */
	public void handleResponse(String response)
	{
		try
		{
			if(response.equals("null") || response.equals("") || response.equals("[]"))
			{	
				callback.onResult("ELSE","Server not Responding!");
			}
			else
			{
				// A body that is not a JSON object throws here and ends as "ERROR".
				JSONObject json = new JSONObject(response);
				// Both keys are required; a missing one throws.
				String statuscode = json.getString("statuscode");
				String status = json.getString("status");
									
				if(statuscode.equals("SUCCESS"))
				{
					callback.onResult("CRDR",status);
				}
				else if(statuscode.equals("FAILED"))
				{
					// The tag is the literal "FAILED", and the server's status text is passed on.
					callback.onResult(statuscode,status);
				}
				else
				{
					// Any other statuscode becomes the tag itself, with a fixed message in place
					// of status.
					callback.onResult(statuscode,"Server not Responding!");
				}
			}			
		}
		catch(Exception ex)
		{
			callback.onResult("ERROR","Something wrong happening!!");
			ErrorReporter.report(new Exception(lastRequest+" "+response));
			if (AppConstants.DEBUG) 
			{
				Log.e(TAG, ex.toString());
			}
		}
	
		if (AppConstants.DEBUG) 
		{
			Log.e(TAG, "Response  :: " + response);
		}
	}
}
