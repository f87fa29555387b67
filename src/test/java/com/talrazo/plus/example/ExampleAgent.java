package com.talrazo.plus.example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: runs the example deployment once in an embedded Jetty and sends requests to it as
 * an agent does, with the parameters in the query string and the data as the raw body.
 */
final class ExampleAgent {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private static final URI BASE = start();

	private static URI start() {
		try {
			Server server = new Server(0);
			WebAppContext context = new WebAppContext("src/test/webapp", "/");
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			return server.getURI();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static HttpResponse<byte[]> send(String pathAndQuery, byte[] body, String contentType, String... headers) throws IOException, InterruptedException {
		HttpRequest.Builder request = HttpRequest.newBuilder(BASE.resolve(pathAndQuery));
		if (headers.length > 0) {
			request.headers(headers);
		}
		request = body == null ? request.GET() : request.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofByteArray(body));
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	static HttpResponse<byte[]> send(String pathAndQuery, String json, String... headers) throws IOException, InterruptedException {
		return send(pathAndQuery, json == null ? null : json.getBytes(StandardCharsets.UTF_8), "text/plain", headers);
	}

	static String header(HttpResponse<?> response, String name) {
		return response.headers().firstValue(name).orElse(null);
	}

	static String text(HttpResponse<byte[]> response) {
		return new String(response.body(), StandardCharsets.UTF_16LE);
	}

	/** Registers a new agent of the demo customer and returns the example's record of it. */
	static Monitor register() throws IOException, InterruptedException {
		HttpResponse<byte[]> response = send("/RegisterAgent?custID=demo-customer-key&monagentKey=NEW_AGENT&bno=2300", "{}");
		return Monitor.byAgentKey(header(response, "agentKey"));
	}

	/** A zip of the given file names and contents, the contents in UTF-16LE. */
	static byte[] zip(String... namesAndContents) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndContents[i]));
				zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_16LE));
			}
		}
		return bytes.toByteArray();
	}
}
