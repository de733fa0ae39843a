/*
 * Fetches the operator catalogue with a POST through the Volley queue and turns the JSON array
 * reply into OperatorInfo, Field1Option and Field2Option lists. A caller gets the single instance
 * from getInstance and calls sendRequest with a ResultCallback; Volley later calls onResponse,
 * which hands the body to handleResponse, or onErrorResponse. A parsed catalogue is published to
 * OperatorState's static fields and saved through SessionStore before the callback gets "OP".
 * Empty replies are tagged "ELSE" and failures "ERROR", and failures are also sent to
 * ErrorReporter with the last request's URL and parameters.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorLoader implements Listener, ErrorListener {

	public static final String TAG = OperatorLoader.class.getSimpleName();
	RequestQueue queue;
	/**
	 * Receives the next result; sendRequest and its listeners reassign it, so it names the caller
	 * of the request being handled.
	 */
	ResultCallback callback;
	Context context;
	
	/**
	 * Created once, on the first getInstance call, together with the static SessionStore below.
	 */
	private static OperatorLoader instance;

	private static SessionStore sessionStore;
	
	/**
	 * URL followed by the parameter map's text from the latest sendRequest; starts as "blank" and
	 * goes into the ErrorReporter reports of both failure paths.
	 */
	private String lastRequest="blank";
	
	/**
	 * Replaced by new lists at the start of each parse and handed to OperatorState on success; the
	 * option lists gather options from all operators, told apart by provider code.
	 */
	List operators;
	List field1Options;
	List field2Options;
	/***
	 * Private constructor, use getInstance
	 * 
	 * @param context
	 */
	private OperatorLoader(Context context) {
		this.context = context;
		// The queue comes from VolleySingleton, which the other handlers here use in the same way.
		queue = VolleySingleton.getInstance(context).getRequestQueue();
	}

	/***
	 * Responsible to return singleton intance of this
	 * OperatorLoader
	 * 
	 * @param context
	 * @return OperatorLoader instance
	 */
	public static OperatorLoader getInstance(Context context) {
		// The first caller's context builds both the instance and the SessionStore; contexts
		// passed on later calls are ignored.
		if (instance == null) {
			instance = new OperatorLoader(context);
			sessionStore = new SessionStore(context);
		}
		return instance;

	}

	/***
	 * Responsible dispatch the error message
	 */
	@Override
	public void onErrorResponse(VolleyError volleyError) {
		try {
			NetworkResponse networkResponse = volleyError.networkResponse;
			// Failures with no response body, such as timeouts, answer the unknown error.
			if (networkResponse != null && networkResponse.data != null) {
				int statusCode = networkResponse.statusCode;

				// Only 404, 500, 503 and 504 get their own messages; any other status, for example
				// 401, falls to the unknown-error message below.
				if (statusCode == 404) {
					callback.onResult("ERROR", AppConstants.MSG_NOT_FOUND);
				} else if (statusCode == 500) {
					callback.onResult("ERROR", AppConstants.MSG_SERVER_ERROR);
				} else if (statusCode == 503) {
					callback.onResult("ERROR",
							AppConstants.MSG_SERVICE_UNAVAILABLE);
				} else if (statusCode == 504) {
					callback.onResult("ERROR", AppConstants.MSG_GATEWAY_TIMEOUT);
				} else {
					// unexpected
					callback.onResult("ERROR", AppConstants.MSG_UNKNOWN_ERROR);
				}
				if (AppConstants.DEBUG) {
					Log.e(TAG,
							"onErrorResponse  :: " + volleyError.getMessage());
				}
			} else {
				callback.onResult("ERROR", AppConstants.MSG_UNKNOWN_ERROR);
			}
		}

		catch (Exception exception) {
			// An exception thrown anywhere in the try, including one from the callback itself,
			// lands here and the callback is called with the unknown error.
			exception.printStackTrace();
			callback.onResult("ERROR", AppConstants.MSG_UNKNOWN_ERROR);
		}
		// Sits outside the try, so the failure is reported after whichever branch above has run.
		ErrorReporter.report(new Exception(lastRequest+" "+volleyError.toString()));
	}

	/***************
	 * Custom Method to Dispatch Request
	 * 
	 * @param callback
	 * @param url
	 * @param params
	 */
	public void sendRequest(ResultCallback callback, String url, Map params) {
		// Each request's listeners set its own caller's callback back before its answer is handled.
		this.callback = callback;
		/**
		 * Process the request and add it queue
		 */
		StringPostRequest stringPostRequest = new StringPostRequest(url,
				params, object -> { this.callback = callback; onResponse(object); },
				volleyError -> { this.callback = callback; onErrorResponse(volleyError); });
		if (AppConstants.DEBUG) {
			Log.e(TAG, url + params.toString());
		}
		// Set before queue.add, so it is in place before any answer for this request can arrive.
		lastRequest = url+params.toString();
		/***
		 * Retry Policy
		 */
		stringPostRequest.setRetryPolicy(new DefaultRetryPolicy(300000, // 300 sec
																	// max in
																	// request
																	// timeout
				1, // 1 retry
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 1.0 backoff set

		// Added only after the retry policy is set: with a 300000 ms timeout, one retry and
		// backoff 1.0, Volley gives the retry 300000 + 300000 × 1.0 = 600000 ms, so a silent
		// server can hold the request about 900000 ms in all before onErrorResponse.
		queue.add(stringPostRequest);
	}

	@Override
	public void onResponse(Object object) {
		// Volley's listener hands over an Object; the body is passed on as a String for parsing.
		handleResponse((String) object);
	}

	/****
	 * Responsible to perform some task on response
	 * 
	 * @param response
	 */
	public void handleResponse(String response) {
		try {
			// These three exact bodies count as no data; a null body throws here and is answered
			// by the catch with "ERROR".
			if(response.equals("null") || response.equals("") || response.equals("[]"))
			{
				callback.onResult("ELSE", "Server not Responding!");
			}
			else{
				// Fresh lists each time, so OperatorState receives new list objects rather than
				// edited old ones.
				operators = new ArrayList();
				field1Options = new ArrayList();
				field2Options = new ArrayList();
				OperatorInfo operatorInfo;
				Field1Option field1Option;
				Field2Option field2Option;
				// The reply must be a JSON array; an object reply throws and ends in "ERROR". A
				// body such as "[ ]" with a space passes the guard, gives zero operators,
				// publishes empty lists and still reports "OP".
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					operatorInfo = new OperatorInfo();
					operatorInfo.setProviderCode(json.getString("providercode"));
					operatorInfo.setProviderName(json.getString("providername"));
					// The display name wraps the provider name in the app's label prefix and
					// suffix.
					operatorInfo.setDisplayName(AppConstants.LABEL_PREFIX+json.getString("providername")+AppConstants.LABEL_SUFFIX);
					operatorInfo.setSmsCode(json.getString("providersmscode"));
					operatorInfo.setEnabled(json.getString("isenabled")); 
					operatorInfo.setProviderType(json.getString("providertype"));
					operatorInfo.setMnLabel(json.getString("mnlabel"));
					operatorInfo.setShowField1(json.getString("showfield1"));
					operatorInfo.setField1Label(json.getString("field1label"));
					operatorInfo.setField1Type(json.getString("field1type"));
					// The options arrive as a JSON array written inside a string, so they are
					// parsed a second time; an empty string means the operator has no field 1
					// options.
					String field1Content = json.getString("field1content");
					if(!field1Content.equalsIgnoreCase("") && field1Content != null)
					{
						JSONArray options = new JSONArray(field1Content);
						for(int z=0;z < options.length();z++)
						{
							JSONObject option = options.getJSONObject(z);
							field1Option = new Field1Option();
							// Each option is tagged with its operator's provider code, since all
							// operators' options share one flat list; for example field1content
							// "[{\"name\":\"A\",\"value\":\"x\"}]" adds one option carrying that
							// operator's code.
							field1Option.setProviderCode(json.getString("providercode"));
							field1Option.setName(option.getString("name"));
							field1Option.setValue(option.getString("value"));	
							field1Options.add(field1Option);
						}
					}
					operatorInfo.setShowField2(json.getString("showfield2"));
					operatorInfo.setField2Label(json.getString("field2label"));
					operatorInfo.setField2Type(json.getString("field2type"));
					// Same layout as field1content, parsed into the separate field 2 list.
					String field2Content = json.getString("field2content");
					if(!field2Content.equalsIgnoreCase("") && field2Content != null)
					{
						JSONArray options = new JSONArray(field2Content);
						for(int z=0;z < options.length();z++)
						{
							JSONObject option = options.getJSONObject(z);
							field2Option = new Field2Option();
							field2Option.setProviderCode(json.getString("providercode"));
							field2Option.setName(option.getString("name"));
							field2Option.setValue(option.getString("value"));	
							field2Options.add(field2Option);
						}
					}
					// An operator is added only after all its keys are read; a missing key
					// anywhere throws and aborts the whole load.
					operators.add(operatorInfo);
				}
				// Published only after every element parsed, so a failed load leaves OperatorState
				// holding the previous lists.
				OperatorState.operators = operators;
				OperatorState.field1Options = field1Options;
				OperatorState.field2Options = field2Options;
				// The operator list is saved before the callback runs, so the listener can rely on
				// it being stored.
				sessionStore.saveOperators(operators);
				callback.onResult("OP", "Operator Load");
				
			}

		} catch (Exception ex) {
			// Any missing key, bad nested array or null body ends here; the instance fields may
			// then hold partly filled lists.
			callback.onResult("ERROR","Something wrong happening!!");
			ErrorReporter.report(new Exception(lastRequest+" "+response));
			if (AppConstants.DEBUG) {
				Log.e(TAG, ex.toString());
			}
		}

		// Runs after every outcome, success or failure, so the raw body is logged either way.
		if (AppConstants.DEBUG) {
			Log.e(TAG, "Response  :: " + response);
		}
	}
}
