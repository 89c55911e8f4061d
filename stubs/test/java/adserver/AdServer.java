// Stand-in for the ad server, on 127.0.0.1 at a free port: POST /ad (form body code=...) answers
// the ad list kept in the file named after the code, with {host} replaced by this server's
// address, or 0 when there is none; GET /ad?act=... reports are printed, kept and answered 1;
// GET /files/NAME serves the named file, honouring Range.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class AdServer {

	private final HttpServer server;
	private final File lists;
	private final File files;
	/** The query of each report received, in order. */
	public final List<String> reports = new CopyOnWriteArrayList<String>();

	public AdServer(File lists, File files) throws IOException {
		this.lists = lists;
		this.files = files;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ad", this::ad);
		server.createContext("/files/", this::file);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://" + host() + "/ad";
	}

	public void stop() {
		server.stop(0);
	}

	private void ad(HttpExchange exchange) throws IOException {
		String answer;
		if ("POST".equals(exchange.getRequestMethod())) {
			String code = "";
			for (String pair : read(exchange.getRequestBody()).split("&")) {
				if (pair.startsWith("code="))
					code = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
			}
			File list = new File(lists, code);
			answer = !code.isEmpty() && list.isFile()
					? new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).replace("{host}", host())
					: "0";
		} else {
			String query = exchange.getRequestURI().getRawQuery();
			reports.add(query);
			System.out.println("ad server: report " + query);
			answer = "1";
		}
		send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8), null);
	}

	private void file(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		File file = new File(files, name);
		if (name.contains("/") || !file.isFile()) {
			send(exchange, 404, new byte[0], null);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from < data.length) {
				byte[] part = new byte[data.length - from];
				System.arraycopy(data, from, part, 0, part.length);
				send(exchange, 206, part, "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
				return;
			}
		}
		send(exchange, 200, data, null);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String contentRange)
			throws IOException {
		if (contentRange != null)
			exchange.getResponseHeaders().set("Content-Range", contentRange);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
