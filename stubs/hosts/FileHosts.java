// Stand-in for the file hosts that servers/*.java read (DropBox, MediaFire, PutLocker, SockShare,
// Uploaded.net), which can't be reached from here. It serves the files of one folder: each host's
// page holds just what the app reads, made from that folder's files, and any other request gets
// the file's bytes (honouring Range) or 404. The app reaches it through the JVM's proxy settings,
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT; links to 127.0.0.1:PORT/name go to it directly.
// Bytes go out at KB_PER_SECOND at most (0: no limit), so a download takes a while as on a host.
// Run: java stubs/hosts/FileHosts.java FOLDER PORT [KB_PER_SECOND]
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class FileHosts {
	private final File folder;
	private final int kbPerSecond;
	private final HttpServer server;

	public FileHosts(File folder, int port, int kbPerSecond) throws IOException {
		this.folder = folder;
		this.kbPerSecond = kbPerSecond;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8).replaceFirst("^/", "");
		// On a host's page links the first path segment is the host's own (/s/, /file/); the rest
		// names a file or folder under FOLDER.
		String rel = path.replaceFirst("^[^/]*/?", "");
		File file = new File(folder, rel);
		String name = file.getName();

		if (host.endsWith("dropbox.com") && !host.startsWith("dl.")) {
			if (file.isDirectory()) {
				StringBuilder page = new StringBuilder("<html><head><meta property=\"og:title\" content=\"" + name
						+ "\"></head><body><h2 id=\"folder-title\">" + name + "</h2>");
				for (String child : file.list())
					page.append("<a class=\"filename-link\" href=\"http://www.dropbox.com/s/" + rel + "/" + child + "\">" + child + "</a>");
				page(exchange, page + "</body></html>");
			} else if (file.isFile()) {
				page(exchange, "<html><body><a id=\"default_content_download_button\" href=\"http://dl.dropbox.com/" + rel
						+ "\">Download</a></body></html>");
			} else {
				page(exchange, "<html><body>Nothing here</body></html>");
			}
		} else if (host.endsWith("mediafire.com") && !host.startsWith("download.")) {
			page(exchange, file.isFile() ? "<html><head><title>" + name + "</title><script>var kNO = \"http://download.mediafire.com/" + rel
					+ "\";</script></head><body></body></html>" : "<html><head><title>MediaFire</title></head><body></body></html>");
		} else if ((host.endsWith("putlocker.com") || host.endsWith("sockshare.com")) && !path.startsWith("get_file/")) {
			String hash = Integer.toHexString(rel.hashCode());
			if (exchange.getRequestMethod().equals("POST")) {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				page(exchange, file.isFile() && form.contains("hash=" + hash)
						? "<html><head><title>" + name + " | PutLocker</title></head><body><a class=\"download_file_link\" href=\"/get_file/"
								+ rel + "\">Download</a></body></html>"
						: "<html><head><title>" + name + " | PutLocker</title></head><body><div class=\"error_message\">This file can't be downloaded now</div></body></html>");
			} else {
				page(exchange, file.isFile() ? "<html><body><form method=\"post\"><input type=\"hidden\" name=\"hash\" value=\"" + hash
						+ "\"></form></body></html>" : "<html><body>Nothing here</body></html>");
			}
		} else if (host.startsWith("uploaded.")) {
			page(exchange, "<html><body>" + (file.isFile() ? "<div id=\"filename\">" + name + "</div>" : "") + "</body></html>");
		} else {
			bytes(exchange, new File(folder, path.startsWith("get_file/") ? rel : path));
		}
	}

	private void page(HttpExchange exchange, String html) throws IOException {
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private void bytes(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
			exchange.sendResponseHeaders(206, length - from);
		} else {
			exchange.sendResponseHeaders(200, length);
		}
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				if (kbPerSecond > 0) {
					out.flush();
					sleep(count / kbPerSecond);
				}
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws IOException {
		new FileHosts(new File(args[0]), Integer.parseInt(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("File hosts serving " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
