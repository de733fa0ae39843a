/*
 * Drives every handler once against a live HTTP server at BASE and prints each answer as tag and
 * message. After the operator load it lists every operator with the names of its field1 and field2
 * options. That listing depends on the load having filled OperatorState, so the load has to come
 * first.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The calling app's part, with Robolectric as Android: each handler sends one request to the
 * service's stand-in (stubs/ApiServer.java) and its answer is printed. The README runs it; the base
 * URL comes from the system property api.base.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Matches every handler's sendRequest, so each singleton's method can be passed by reference.
	 */
	interface Handler {
		void sendRequest(ResultCallback callback, String url, Map params);
	}

	/**
	 * Default root when -Dapi.base is unset; call appends paths such as /operators.
	 */
	private static final String BASE = System.getProperty("api.base", "http://127.0.0.1:8089");

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Map params = new HashMap();
		params.put("mobile", "9876543210");
		params.put("amount", "10");
		call("OperatorLoader", OperatorLoader.getInstance(context)::sendRequest, "/operators", params);
		for (Object operator : OperatorState.operators) {
			OperatorInfo info = (OperatorInfo) operator;
			StringBuilder options = new StringBuilder();
			for (Object option : OperatorState.field1Options) {
				// Options attach to an operator by equal provider code; an operator with none
				// prints its name and a bare colon.
				if (((Field1Option) option).getProviderCode().equals(info.getProviderCode())) {
					options.append(" ").append(((Field1Option) option).getName());
				}
			}
			for (Object option : OperatorState.field2Options) {
				if (((Field2Option) option).getProviderCode().equals(info.getProviderCode())) {
					options.append(" ").append(((Field2Option) option).getName());
				}
			}
			System.out.println("  " + info.getDisplayName() + ":" + options);
		}
		call("OpcodeResponseHandler", OpcodeResponseHandler.getInstance(context)::sendRequest, "/opcode", params);
		call("CrdrResponseHandler", CrdrResponseHandler.getInstance(context)::sendRequest, "/crdr", params);
		call("VbrResponseHandler", VbrResponseHandler.getInstance(context)::sendRequest, "/vbr", params);
		call("VdbResponseHandler", VdbResponseHandler.getInstance(context)::sendRequest, "/vdb", params);
		call("VrtResponseHandler", VrtResponseHandler.getInstance(context)::sendRequest, "/vrt", params);
		call("VrtavResponseHandler", VrtavResponseHandler.getInstance(context)::sendRequest, "/vrtav", params);
	}

	/** Sends one request and idles the main looper, where Volley answers, until the callback comes. */
	private void call(String name, Handler handler, String path, Map params) throws Exception {
		// A one-slot array lets the lambda store the answer; null means none has come.
		String[] answer = new String[1];
		handler.sendRequest((tag, message) -> answer[0] = tag + " " + message, BASE + path, params);
		// At most 3000 rounds of idling plus a 10 ms sleep, roughly 30 seconds, before printing no
		// answer.
		for (int i = 0; i < 3000 && answer[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println(name + ": " + (answer[0] == null ? "no answer" : answer[0]));
	}
}
