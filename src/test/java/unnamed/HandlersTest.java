/*
 * Checks each handler's answers against a local HTTP server whose reply for each path the test
 * sets beforehand, and records every request body. Before each test, the static non-final fields
 * of the handler singletons and VolleySingleton are nulled, so each test starts with fresh
 * instances built on the current Context. A test registers a status and body with url, sends
 * through a handler with answer, then pumps the main looper until the callback or an ErrorReporter
 * log appears. Assertions cover the tag and message, the form body, what OperatorState holds, the
 * saved session id and how HTTP errors map to AppConstants messages.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

	interface Handler {
		void sendRequest(ResultCallback callback, String url, Map params);
	}

	/**
	 * Two operator entries: P1 shows field1 with options North and South, and P2 shows field2 with
	 * option Basic. Each fieldNcontent is JSON text inside a string, hence the doubled escapes.
	 */
	private static final String OPERATORS = "[{\"providercode\":\"P1\",\"providername\":\"One\",\"providersmscode\":\"S1\","
			+ "\"isenabled\":\"1\",\"providertype\":\"prepaid\",\"mnlabel\":\"Number\",\"showfield1\":\"1\","
			+ "\"field1label\":\"Circle\",\"field1type\":\"list\","
			+ "\"field1content\":\"[{\\\"name\\\":\\\"North\\\",\\\"value\\\":\\\"N\\\"},{\\\"name\\\":\\\"South\\\",\\\"value\\\":\\\"S\\\"}]\","
			+ "\"showfield2\":\"0\",\"field2label\":\"\",\"field2type\":\"\",\"field2content\":\"\"},"
			+ "{\"providercode\":\"P2\",\"providername\":\"Two\",\"providersmscode\":\"S2\",\"isenabled\":\"1\","
			+ "\"providertype\":\"postpaid\",\"mnlabel\":\"Number\",\"showfield1\":\"0\",\"field1label\":\"\","
			+ "\"field1type\":\"\",\"field1content\":\"\",\"showfield2\":\"1\",\"field2label\":\"Plan\","
			+ "\"field2type\":\"list\",\"field2content\":\"[{\\\"name\\\":\\\"Basic\\\",\\\"value\\\":\\\"B\\\"}]\"}]";

	private Context context;
	private HttpServer server;
	/**
	 * Maps each path to the {status, body} pair the server returns; url fills it.
	 */
	private Map responses = new HashMap();
	/**
	 * Maps each path to the last request body received there, read by the form-body assertions.
	 */
	private Map bodies = new HashMap();

	@Before
	public void startServer() throws Exception {
		// Each test starts as a new process: the singletons keep the first Context they get.
		Class[] singletons = { OperatorLoader.class, OpcodeResponseHandler.class, CrdrResponseHandler.class,
				VbrResponseHandler.class, VdbResponseHandler.class, VrtResponseHandler.class, VrtavResponseHandler.class,
				VolleySingleton.class };
		// Clears static state by reflection; final fields such as TAG are skipped because
		// Field.set can't change a static final field.
		for (Class type : singletons) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port; url reads the one chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			try (InputStream in = exchange.getRequestBody()) {
				// A later request to the same path overwrites the stored body.
				bodies.put(path, new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			Object[] answer = (Object[]) responses.get(path);
			byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
			// Length -1 tells HttpServer there is no body, while 0 would mean chunked, so an empty
			// answer needs -1.
			exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Stops at once, with no delay for open exchanges.
		server.stop(0);
	}

	private String url(String path, int status, String body) {
		// Registering the answer while building the address means it's set before any request is
		// sent.
		responses.put(path, new Object[] { status, body });
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private Map params() {
		Map params = new HashMap();
		params.put("mobile", "9000000001");
		return params;
	}

	/** Sends through the handler and idles the main looper until the callback or an ErrorReporter entry comes. */
	private String[] answer(Handler handler, String url) throws Exception {
		final String[][] result = new String[1][];
		// Clears earlier logs so that only this call's ErrorReporter entry can end the wait.
		ShadowLog.clear();
		handler.sendRequest((tag, message) -> result[0] = new String[] { tag, message }, url, params());
		// Either a callback or an ErrorReporter entry ends the wait; if only the log came, the
		// returned value is null.
		idleUntil(() -> result[0] != null || !ShadowLog.getLogsForTag(ErrorReporter.TAG).isEmpty());
		return result[0];
	}

	/** Idles the main looper, where Volley answers, until done or about ten seconds have passed. */
	private void idleUntil(BooleanSupplier done) throws Exception {
		// The loop ends quietly when time runs out, and the caller's assertion then meets null.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private String[] answer(Handler handler, String path, String body) throws Exception {
		return answer(handler, url(path, 200, body));
	}

	private Handler operatorLoader() {
		// Taken after startServer reset the singletons, so the instance holds this test's context.
		return OperatorLoader.getInstance(context)::sendRequest;
	}

	private Handler[] sessionHandlers() {
		return new Handler[] { VbrResponseHandler.getInstance(context)::sendRequest,
				VdbResponseHandler.getInstance(context)::sendRequest, VrtResponseHandler.getInstance(context)::sendRequest,
				VrtavResponseHandler.getInstance(context)::sendRequest };
	}

	@Test
	public void operatorLoaderPublishesOperatorsAndOptions() throws Exception {
		// Saves session id S77 through the first session handler before the load runs.
		answer(sessionHandlers()[0], "/vbr", "{\"ResponseCode\":\"0\",\"ResponseMessage\":\"ok\",\"SessionID\":\"S77\"}");
		assertArrayEquals(new String[] { "OP", "Operator Load" }, answer(operatorLoader(), "/operators", OPERATORS));
		// The form body is the params map written as key=value, each pair followed by &, as Volley
		// encodes getParams.
		assertEquals("mobile=9000000001&", bodies.get("/operators"));
		List operators = OperatorState.operators;
		assertEquals(2, operators.size());
		OperatorInfo first = (OperatorInfo) operators.get(0);
		assertEquals("P1", first.getProviderCode());
		// The display name is the provider name in the label brackets, here [One].
		assertEquals(AppConstants.LABEL_PREFIX + "One" + AppConstants.LABEL_SUFFIX, first.getDisplayName());
		assertEquals("P2", ((OperatorInfo) operators.get(1)).getProviderCode());
		// P1 lists North and South, so there are two field1 options in entry order; P2's empty
		// field1content adds none.
		assertEquals(2, OperatorState.field1Options.size());
		Field1Option south = (Field1Option) OperatorState.field1Options.get(1);
		assertEquals("P1 South S", south.getProviderCode() + " " + south.getName() + " " + south.getValue());
		Field2Option basic = (Field2Option) OperatorState.field2Options.get(0);
		// Only P2 shows field2, which gives the one option Basic.
		assertEquals(1, OperatorState.field2Options.size());
		assertEquals("P2 Basic B", basic.getProviderCode() + " " + basic.getName() + " " + basic.getValue());
	}

	@Test
	public void operatorLoaderAnswersElseForEmptyAndErrorForBadEntry() throws Exception {
		// An empty array gives tag ELSE with a fixed text, not an error.
		assertArrayEquals(new String[] { "ELSE", "Server not Responding!" }, answer(operatorLoader(), "/operators", "[]"));
		answer(operatorLoader(), "/operators", OPERATORS);
		List before = OperatorState.operators;
		// Removing P2's providertype makes that entry fail to load.
		String bad = OPERATORS.replace("\"providertype\":\"postpaid\",", "");
		assertEquals("ERROR", answer(operatorLoader(), "/operators", bad)[0]);
		// The same list object remains: a failed load leaves the previous operators in place, not
		// a partly filled list.
		assertSame(before, OperatorState.operators);
		assertEquals(2, OperatorState.operators.size());
	}

	@Test
	public void opcodeAnswersOpidOrError() throws Exception {
		Handler opcode = OpcodeResponseHandler.getInstance(context)::sendRequest;
		// The tag is OPCODE and the message is the opid value, OP42.
		assertArrayEquals(new String[] { "OPCODE", "OP42" }, answer(opcode, "/opcode",
				"{\"code\":\"9000\",\"provider\":\"One\",\"state\":\"North\",\"opid\":\"OP42\"}"));
		assertEquals("mobile=9000000001&", bodies.get("/opcode"));
		// Without opid the handler answers ERROR.
		assertEquals("ERROR", answer(opcode, "/opcode", "{\"code\":\"9000\",\"provider\":\"One\",\"state\":\"North\"}")[0]);
	}

	@Test
	public void crdrAnswersByStatuscode() throws Exception {
		Handler crdr = CrdrResponseHandler.getInstance(context)::sendRequest;
		// SUCCESS gives tag CRDR with the status text as message; FAILED gives its own code as tag
		// with the status text.
		assertArrayEquals(new String[] { "CRDR", "Done" }, answer(crdr, "/crdr", "{\"statuscode\":\"SUCCESS\",\"status\":\"Done\"}"));
		assertEquals("mobile=9000000001&", bodies.get("/crdr"));
		assertArrayEquals(new String[] { "FAILED", "Low balance" },
				answer(crdr, "/crdr", "{\"statuscode\":\"FAILED\",\"status\":\"Low balance\"}"));
		// PENDING gives the code as tag but a fixed text in place of the status Wait.
		assertArrayEquals(new String[] { "PENDING", "Server not Responding!" },
				answer(crdr, "/crdr", "{\"statuscode\":\"PENDING\",\"status\":\"Wait\"}"));
	}

	@Test
	public void sessionHandlersAnswerByResponseCodeAndSaveSessionId() throws Exception {
		// Each handler's tag is its prefix plus 0 for ResponseCode 0 and plus 1 otherwise, as code
		// 7 shows; its path is the prefix in lower case, e.g. /vrtav.
		String[] prefixes = { "VBR", "VDB", "VRT", "VRTAV" };
		Handler[] handlers = sessionHandlers();
		// Reads the same preferences the handlers write, so the saved id can be checked after each
		// answer.
		SessionStore store = new SessionStore(context);
		for (int i = 0; i < handlers.length; i++) {
			String path = "/" + prefixes[i].toLowerCase();
			assertArrayEquals(new String[] { prefixes[i] + "0", "Accepted" }, answer(handlers[i], path,
					"{\"ResponseCode\":\"0\",\"ResponseMessage\":\"Accepted\",\"SessionID\":\"A" + i + "\"}"));
			assertEquals("mobile=9000000001&", bodies.get(path));
			assertEquals("A" + i, store.getSessionId());
			assertArrayEquals(new String[] { prefixes[i] + "1", "Refused" }, answer(handlers[i], path,
					"{\"ResponseCode\":\"7\",\"ResponseMessage\":\"Refused\",\"SessionID\":\"B" + i + "\"}"));
			assertEquals("B" + i, store.getSessionId());
			// Neither an empty id nor the text null is saved; the id stays B plus the index.
			answer(handlers[i], path, "{\"ResponseCode\":\"0\",\"ResponseMessage\":\"Accepted\",\"SessionID\":\"\"}");
			answer(handlers[i], path, "{\"ResponseCode\":\"7\",\"ResponseMessage\":\"Refused\",\"SessionID\":\"null\"}");
			assertEquals("B" + i, store.getSessionId());
			// Two requests in flight on the shared instance: each answer reaches its own caller.
			String[][] results = new String[2][];
			// Both requests go out before any answer; the distinct paths, e.g. /vbr0 and /vbr1,
			// carry different messages so a swap would show.
			for (int j = 0; j < 2; j++) {
				// A copy of j, because a lambda may only capture an effectively final local.
				int k = j;
				handlers[i].sendRequest((tag, message) -> results[k] = new String[] { tag, message },
						url(path + j, 200, "{\"ResponseCode\":\"0\",\"ResponseMessage\":\"M" + j + "\"}"), params());
			}
			idleUntil(() -> results[0] != null && results[1] != null);
			assertArrayEquals(new String[][] { { prefixes[i] + "0", "M0" }, { prefixes[i] + "0", "M1" } }, results);
		}
	}

	@Test
	public void httpErrorsAnswerErrorWithTheirMessage() throws Exception {
		Handler[] handlers = sessionHandlers();
		Handler[] all = { operatorLoader(), handlers[0], handlers[1], handlers[2], handlers[3],
				OpcodeResponseHandler.getInstance(context)::sendRequest, CrdrResponseHandler.getInstance(context)::sendRequest };
		// 400 is a status without its own text, so it maps to the unknown-error message.
		int[] statuses = { 404, 500, 503, 504, 400 };
		String[] messages = { AppConstants.MSG_NOT_FOUND, AppConstants.MSG_SERVER_ERROR, AppConstants.MSG_SERVICE_UNAVAILABLE,
				AppConstants.MSG_GATEWAY_TIMEOUT, AppConstants.MSG_UNKNOWN_ERROR };
		for (Handler handler : all) {
			for (int i = 0; i < statuses.length; i++) {
				// Each status with body failed gives tag ERROR with the mapped message.
				assertArrayEquals(new String[] { "ERROR", messages[i] }, answer(handler, url("/fail", statuses[i], "failed")));
			}
			// A 404 with an empty body gives the unknown-error text instead of the not-found one.
			assertArrayEquals(new String[] { "ERROR", AppConstants.MSG_UNKNOWN_ERROR }, answer(handler, url("/fail", 404, "")));
			// answer cleared the log before this last call, so exactly one ErrorReporter entry
			// means that failure was reported once.
			assertEquals(1, ShadowLog.getLogsForTag(ErrorReporter.TAG).size());
		}
	}
}
