/*
 * Sends one kind of POST through the Volley queue and turns its JSON object reply into a tagged
 * result for a ResultCallback. Callers get the single instance from getInstance and call
 * sendRequest; Volley then calls onResponse, which hands the body to handleResponse, or
 * onErrorResponse. A reply with ResponseCode "0" gives "VBR0" and any other code "VBR1", each
 * carrying ResponseMessage, with a usable SessionID saved through SessionStore first. Empty
 * replies give "ELSE" and failures "ERROR", and failures are also sent to ErrorReporter.
 */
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

public class VbrResponseHandler implements Listener, ErrorListener{


	public static final String TAG = VbrResponseHandler.class.getSimpleName();
	RequestQueue queue;
	/**
	 * Receives the next result; reassigned by sendRequest and by each request's listeners.
	 */
	ResultCallback callback;
	Context context;
	private static VbrResponseHandler instance;
	private static SessionStore sessionStore;
	/**
	 * URL plus parameter text of the latest sendRequest, included in every error report this class
	 * sends.
	 */
	private String lastRequest="blank";
	
	/***
	 * Private constructor, use getInstance
	 * @param context
	 */
	private VbrResponseHandler(Context context)
	{
		this.context = context;
		queue = VolleySingleton.getInstance(context).getRequestQueue();
	}
	
	/***
	 * Responsible to return singleton intance
	 * of this VbrResponseHandler
	 * @param context
	 * @return VbrResponseHandler instance
	 */
	public static VbrResponseHandler getInstance(Context context)
	{
		// Only the first call builds the instance and its SessionStore; later contexts are
		// ignored.
		if (instance == null) {
			instance = new VbrResponseHandler(context);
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
				
				// Statuses 404, 500, 503 and 504 map to their own messages; every other status
				// gets the unknown-error message.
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
		// Reported after the callback has run, whichever branch was taken.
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
		/**
		 * Process the request and add it queue
		 */
		StringPostRequest stringPostRequest = new StringPostRequest(url,
				params, object -> { this.callback = callback; onResponse(object); },
				volleyError -> { this.callback = callback; onErrorResponse(volleyError); });
		if (AppConstants.DEBUG) {
			Log.e(TAG, url+params.toString());
		}
		// Set before queue.add, so it is ready before any answer arrives.
		lastRequest = url+params.toString();
		/***
		 * Retry Policy
		 */
		stringPostRequest.setRetryPolicy(new DefaultRetryPolicy(
				300000, // 300 sec max in request timeout
				1,  // 1 retry
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 1.0 backoff set

		// The single retry gets 300000 + 300000 × 1.0 = 600000 ms from Volley's backoff, about
		// 900000 ms in all.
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
			
			// A null body throws on this check and is answered by the catch with "ERROR".
			if(!response.equals("null") && !response.equals("") && !response.equals("[]"))
			{
				JSONObject json = new JSONObject(response);
				String sessionid = "";
				// SessionID is optional and stays "" when absent; ResponseCode and ResponseMessage
				// are required, and a missing one throws into the catch.
				if(json.has("SessionID"))
					sessionid = json.getString("SessionID");
				String responseCode = json.getString("ResponseCode");
				String responseMessage = json.getString("ResponseMessage");
				
				// Compared as text; org.json's getString turns a numeric 0 into "0", so either
				// form gives "VBR0".
				if(responseCode.equals("0"))
				{
					// Skips both an absent ID and the literal text "null"; for
					// {"ResponseCode":"5","ResponseMessage":"Denied"} nothing is saved and the
					// callback gets ("VBR1", "Denied").
					if(!(sessionid.length() == 0 || sessionid.equals("null")))
						sessionStore.saveSessionId(sessionid);
					callback.onResult("VBR0", responseMessage);
				}
				else
				{
					if(!(sessionid.length() == 0 || sessionid.equals("null")))
						sessionStore.saveSessionId(sessionid);
					callback.onResult("VBR1", responseMessage);
				}
			}
			else
			{
				callback.onResult("ELSE", "Server not Responding!");
			}
		}
		catch(Exception ex)
		{
			// Reached on unparsable JSON, a missing required key or a null body.
			callback.onResult("ERROR", "Something wrong happening!!");
			ErrorReporter.report(new Exception(lastRequest+" "+response));
			if (AppConstants.DEBUG) {
				Log.e(TAG, ex.toString());
			}
		}
	
		if (AppConstants.DEBUG) {
			Log.e(TAG, "Response  :: " + response);
		}
	}
}
