/*
 * A plain stand-in for the service that answers the app's requests, which can't be had here.
 * It listens on 127.0.0.1 and answers each POST to /NAME with the text of the file DIR/NAME.json
 * and status 200, or status 404 with a short text where there is no such file. It prints each
 * request's path and form body.
 *
 * Run: java stubs/ApiServer.java DIR PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ApiServer {

	public static void main(String[] args) throws Exception {
		Path dir = Paths.get(args[0]);
		int port = Integer.parseInt(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(path + " " + form);
			Path file = dir.resolve(path.substring(1) + ".json");
			int status = 200;
			byte[] body;
			if (Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			} else {
				status = 404;
				body = ("No sample for " + path).getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Answering from " + dir + " on http://127.0.0.1:" + port);
	}
}
