/*
 * The update check that the client initializer starts, run against the stand-in Modrinth server
 * in stubs/; the test JVM's hosts file points Modrinth's names at it.
 */
package net.welvodor.autosprint;

import static net.welvodor.autosprint.AutosprintIT.launch;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ModrinthServer;

/**
 * All tests share one log buffer, one server and one served version list that each test rewrites,
 * so they rely on running one at a time.
 */
class ModUpdaterIT {
	private static final String UPDATER = "net.welvodor.autosprint.update.ModUpdater";
	/**
	 * These are plain bytes, not a real archive: the tests only compare them with what ends up in
	 * mods.
	 */
	private static final byte[] NEW_JAR = "the served primary jar".getBytes(StandardCharsets.UTF_8);
	private static final byte[] SOURCES_JAR = "a jar that is not primary".getBytes(StandardCharsets.UTF_8);
	/** What the mod prints while the tests run, where they look for its log lines. */
	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
	/**
	 * Keeps the console as it was before the capture, so stop can put it back and replay the log.
	 */
	private static final PrintStream CONSOLE = System.out;

	/**
	 * Shared by every test, it holds the keystore and the site folder the server serves.
	 */
	@TempDir
	static Path modrinth;
	private static HttpsServer server;

	@TempDir
	Path game;

	@BeforeAll
	static void serveAndTrustTheStandIn() throws Exception {
		Path keystore = modrinth.resolve("modrinth.p12");
		server = ModrinthServer.start(modrinth.resolve("site"), keystore);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trusting the server's own keystore lets its self-signed certificate pass, and the
		// default factory then covers each HttpsURLConnection opened later in this JVM.
		trust.init(KeyStore.getInstance(keystore.toFile(), ModrinthServer.PASSWORD.toCharArray()));
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

		// These are served as /data/autosprint.jar and /data/sources.jar, the paths the version
		// list's URLs end in.
		Files.createDirectories(modrinth.resolve("site/data"));
		Files.write(modrinth.resolve("site/data/autosprint.jar"), NEW_JAR);
		Files.write(modrinth.resolve("site/data/sources.jar"), SOURCES_JAR);
		PrintStream log = new PrintStream(LOG, true);
		// Both streams go into the one buffer, so await sees a message whichever stream the mod
		// writes it to.
		System.setOut(log);
		System.setErr(log);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
		System.setOut(CONSOLE);
		System.setErr(CONSOLE);
		// Replays everything captured to the real console once it is restored.
		CONSOLE.print(LOG);
	}

	/**
	 * Serves a version list whose only fit, after an unlisted, a non-Fabric and another game
	 * version's entry, is 2.0.0, with a non-primary jar before the primary one at url.
	 */
	private static void serve(String url, String sha512) throws Exception {
		// The server answers GET /v2/project/simpleautosprint/version with this file.
		Path list = Files.createDirectories(modrinth.resolve("site/v2/project/simpleautosprint")).resolve("version");
		// The placeholders take, in order, the real digest of the sources jar, then the primary
		// jar's URL and digest from the caller.
		Files.writeString(list, """
				[{"version_number": "0.9.0", "status": "unlisted", "loaders": ["fabric"], "game_versions": ["26.1"], "files": []},
				{"version_number": "0.9.1", "loaders": ["neoforge"], "game_versions": ["26.1"], "files": []},
				{"version_number": "0.9.2", "loaders": ["fabric"], "game_versions": ["26.1.1"], "files": []},
				{"version_number": "2.0.0", "status": "listed", "loaders": ["fabric"], "game_versions": ["1.21.11", "26.1"], "files": [
					{"filename": "sources.jar", "url": "https://cdn.modrinth.com/data/sources.jar", "hashes": {"sha512": "%s"}, "primary": false},
					{"filename": "autosprint.jar", "url": "%s", "hashes": {"sha512": "%s"}, "primary": true}]}]
				""".formatted(sha512(SOURCES_JAR), url, sha512));
	}

	private static String sha512(byte[] bytes) throws Exception {
		// Gives lowercase hex, 128 characters for SHA-512's 64 bytes.
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(bytes));
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 300 times at 100 ms, about 30 seconds, stopping as soon as done holds.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(100);
		}
		// Checks once more after the wait; on failure the message is the whole captured log.
		assertTrue(done.call(), LOG::toString);
	}

	private static List<Path> files(Path folder) throws Exception {
		// The listing stream holds the directory open, so it is closed here.
		try (Stream<Path> files = Files.list(folder)) {
			return files.toList();
		}
	}

	@Test
	void swapsInThePrimaryJarOfTheFirstFittingVersion() throws Exception {
		// Cleared before the launch so lines from an earlier test cannot satisfy the wait.
		LOG.reset();
		Path jar = game.resolve("mods/autosprint.jar");
		serve("https://cdn.modrinth.com/data/autosprint.jar", sha512(NEW_JAR));
		// Each launch loads the mod afresh, so these static fields belong to this launch only.
		Class<?> updater = launch(game).loadClass(UPDATER);
		await(() -> LOG.toString().contains("update downloaded successfully"));
		assertTrue(updater.getField("updateReady").getBoolean(null));
		assertEquals("2.0.0", updater.getField("latestVersion").get(null));

		// The helper script moves the verified jar over the installed one, then deletes itself.
		await(() -> files(jar.getParent()).equals(List.of(jar)) && Files.mismatch(jar, modrinth.resolve("site/data/autosprint.jar")) < 0);
	}

	@Test
	void leavesTheInstalledJarAloneOnAWrongDigestOrADownloadOffTheCdn() throws Exception {
		// 128 hex zeros have the right length for a SHA-512 digest but are not the digest of
		// NEW_JAR.
		serve("https://cdn.modrinth.com/data/autosprint.jar", "00".repeat(64));
		// Each case gets its own game folder, so the second launch starts with no jar or flag left
		// by the first.
		assertNothingInstalled(game.resolve("digest"), "SHA-512 verification failed");

		serve("https://api.modrinth.com/data/autosprint.jar", sha512(NEW_JAR));
		assertNothingInstalled(game.resolve("host"), "refusing unexpected download URL");
	}

	private static void assertNothingInstalled(Path game, String failure) throws Exception {
		LOG.reset();
		Class<?> updater = launch(game).loadClass(UPDATER);
		await(() -> LOG.toString().contains(failure));
		assertFalse(updater.getField("updateReady").getBoolean(null));
		Path jar = game.resolve("mods/autosprint.jar");
		// The installed jar is the only file left in mods, with no download or helper script
		// beside it.
		assertEquals(List.of(jar), files(jar.getParent()));
		// The installed jar is still, byte for byte, the jar that was built.
		assertArrayEquals(Files.readAllBytes(Path.of(System.getProperty("mod.jar"))), Files.readAllBytes(jar));
	}
}
