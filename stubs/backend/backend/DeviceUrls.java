/*
 * Stand-in for what the device's HTTP stack does to a URL (tests and start command only): Android's
 * HttpURLConnection percent-encodes characters a URL may not carry (Chinese search words, spaces) as
 * UTF-8, while the host JVM's sends them raw and the backend's HTTP server refuses the request. Installed
 * once per JVM, it encodes them and hands the URL on to the JVM's own http and https handlers.
 */
package backend;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

class DeviceUrls extends URLStreamHandler {

	/** A URL made before the factory, so URLs made against it keep the JVM's own handler. */
	private final URL base;

	private DeviceUrls(URL base) {
		this.base = base;
	}

	static void install() throws Exception {
		final URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
		URL.setURLStreamHandlerFactory(p -> "http".equals(p) ? new DeviceUrls(http)
				: "https".equals(p) ? new DeviceUrls(https) : null);
	}

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		return new URL(base, encode(u.toExternalForm())).openConnection();
	}

	@Override
	protected URLConnection openConnection(URL u, Proxy p) throws IOException {
		return new URL(base, encode(u.toExternalForm())).openConnection(p);
	}

	private static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte c : url.getBytes(StandardCharsets.UTF_8)) {
			if (c > ' ' && c < 127) {
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02X", c & 0xff));
			}
		}
		return sb.toString();
	}
}
