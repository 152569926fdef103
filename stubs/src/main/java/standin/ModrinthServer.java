/*
 * Stand-in for Modrinth's API (api.modrinth.com) and CDN (cdn.modrinth.com), which cannot be
 * reached here. It serves a folder's files by their path over HTTPS on 127.0.0.1:443, the port the
 * mod's URLs imply, so GET /v2/project/<slug>/version returns the version list placed there and
 * GET /data/... the jars; anything missing gets 404. At start it makes a self-signed certificate
 * for both names with the JDK's keytool, in a PKCS12 keystore (password changeit) that the client
 * trusts through javax.net.ssl.trustStore. The hosts file beside it points both names here.
 * Start: java -cp stubs/target/host.jar standin.ModrinthServer <folder> <keystore>
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ModrinthServer {
	public static final String PASSWORD = "changeit";

	private ModrinthServer() {
	}

	public static void main(String[] args) throws Exception {
		start(Path.of(args[0]), Path.of(args[1]));
		System.out.println("Serving " + args[0] + " as api.modrinth.com and cdn.modrinth.com on 127.0.0.1:443; keystore " + args[1]);
	}

	public static HttpsServer start(Path folder, Path keystore) throws Exception {
		Path root = folder.toAbsolutePath().normalize();
		Files.deleteIfExists(keystore);
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "modrinth", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=api.modrinth.com", "-ext", "SAN=dns:api.modrinth.com,dns:cdn.modrinth.com",
				"-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", PASSWORD)
				.inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool could not make the certificate");
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(keystore.toFile(), PASSWORD.toCharArray()), PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			boolean found = file.startsWith(root) && Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : "not found".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
