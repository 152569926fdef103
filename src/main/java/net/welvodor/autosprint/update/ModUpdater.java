/*
 * Replaces the installed mod JAR with a newer Modrinth release, off the game thread. check hands
 * runUpdater to the async pool. It reads the installed and game versions, fetches the project's
 * version list, and picks the first listed Fabric entry for the exact game version. If that
 * entry's version string differs, its JAR is downloaded beside the installed one, checked against
 * its SHA-512 digest and renamed to a .update file. A per-platform helper script then copies it
 * over the old JAR. The volatile flags publish progress to other threads. Every failure before the
 * script starts logs one line and leaves the installed JAR as it was.
 */
package net.welvodor.autosprint.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class ModUpdater {

    private static final String MOD_ID = "autosprint";
    private static final String MODRINTH_PROJECT = "simpleautosprint";

    /**
     * Set as soon as a differing compatible version is found, even if the download or digest check
     * fails later; updateReady is set only after the helper script has started.
     */
    public static volatile boolean updateAvailable = false;
    public static volatile boolean updateReady = false;
    /**
     * Holds the chosen version_number once one is found, even when it equals the installed
     * version.
     */
    public static volatile String latestVersion = "";

    /**
     * Must return a top-level JSON array, since fetchVersions reads the body as one.
     */
    private static final String API_URL =
            "https://api.modrinth.com/v2/project/" + MODRINTH_PROJECT + "/version";

    private ModUpdater() {
    }

    public static void check() {
        // With no executor given, this runs on the common ForkJoinPool; the future is dropped, so
        // errors are seen only through runUpdater's own catch.
        CompletableFuture.runAsync(ModUpdater::runUpdater);
    }

    private static void runUpdater() {
        try {
            FabricLoader loader = FabricLoader.getInstance();

            ModContainer modContainer = loader.getModContainer(MOD_ID)
                    .orElse(null);

            if (modContainer == null) {
                System.err.println("Autosprint updater: mod container not found.");
                return;
            }

            if (loader.isDevelopmentEnvironment()) {
                System.out.println("Autosprint updater: development environment detected; automatic updating skipped.");
                return;
            }

            String currentVersion =
                    modContainer.getMetadata().getVersion().getFriendlyString();

            // Compared later by exact string equality against game_versions, so no ranges or
            // prefixes match.
            String minecraftVersion =
                    loader.getModContainer("minecraft")
                            .map(container ->
                                    container.getMetadata().getVersion().getFriendlyString()
                            )
                            .orElse(null);

            if (minecraftVersion == null) {
                System.err.println("Autosprint updater: could not determine Minecraft version.");
                return;
            }

            // Resolved before any network request, so a mod not loaded from a plain JAR file never
            // fetches anything.
            Path currentJar = findInstalledJar(modContainer);

            if (currentJar == null) {
                System.err.println("Autosprint updater: could not locate installed JAR.");
                return;
            }

            System.out.println("Autosprint updater: checking for updates...");

            JsonArray versions = fetchVersions();
            // Takes the first qualifying entry in the order the API returns them.
            JsonObject newestCompatible =
                    findNewestCompatibleVersion(versions, minecraftVersion);

            if (newestCompatible == null) {
                System.out.println("Autosprint updater: no compatible update found.");
                return;
            }

            String newVersion =
                    newestCompatible.get("version_number").getAsString();

            latestVersion = newVersion;

            // Plain equality: any different version_number, higher or lower, is treated as the one
            // to install.
            if (newVersion.equals(currentVersion)) {
                System.out.println("Autosprint updater: already up to date.");
                return;
            }

            updateAvailable = true;

            System.out.println(
                    "Autosprint updater: " +
                            currentVersion +
                            " -> " +
                            newVersion
            );

            JsonObject file = findPrimaryJar(newestCompatible);

            if (file == null) {
                System.err.println("Autosprint updater: no JAR found in the Modrinth version.");
                return;
            }

            String downloadUrl =
                    file.get("url").getAsString();

            JsonObject hashes =
                    file.getAsJsonObject("hashes");

            // A file without a sha512 entry is never downloaded, because the digest check below
            // would have nothing to compare.
            if (hashes == null || !hashes.has("sha512")) {
                System.err.println("Autosprint updater: no SHA-512 hash was provided.");
                return;
            }

            String expectedHash =
                    hashes.get("sha512").getAsString();

            // Checked before anything is written to disk.
            if (!isAllowedDownloadUrl(downloadUrl)) {
                System.err.println("Autosprint updater: refusing unexpected download URL.");
                return;
            }

            // Both work files sit beside the installed JAR, e.g. autosprint.jar gives
            // autosprint.jar.download and autosprint.jar.update.
            Path downloadPath =
                    currentJar.resolveSibling(currentJar.getFileName() + ".download");

            Path updatePath =
                    currentJar.resolveSibling(currentJar.getFileName() + ".update");

            Files.deleteIfExists(downloadPath);

            downloadFile(downloadUrl, downloadPath);

            String actualHash =
                    sha512(downloadPath);

            // Case-insensitive because sha512 returns lowercase hex; on a mismatch the download is
            // deleted, so no unverified file is left behind.
            if (!actualHash.equalsIgnoreCase(expectedHash)) {
                Files.deleteIfExists(downloadPath);

                System.err.println("Autosprint updater: SHA-512 verification failed.");
                return;
            }

            // Only a verified file ever gets the .update name the helper script watches for; an
            // older .update file is overwritten.
            Files.move(
                    downloadPath,
                    updatePath,
                    StandardCopyOption.REPLACE_EXISTING
            );

            // The script is started while the game still runs and retries until its copy or move
            // succeeds; on Windows that waits for the game to release the old JAR.
            installAfterMinecraftCloses(currentJar, updatePath);

            updateReady = true;

            System.out.println("Autosprint updater: update downloaded successfully.");
            System.out.println(
                    "Autosprint updater: " +
                            newVersion +
                            " will be installed on the next restart."
            );

        } catch (Exception e) {
            System.err.println(
                    "Autosprint updater failed: " + e.getMessage()
            );
        }
    }

    /**
     * Any status other than 200 becomes an IOException that runUpdater logs. The body is read
     * whole as UTF-8, and a body that is not a JSON array makes Gson throw.
     */
    private static JsonArray fetchVersions() throws Exception {
        HttpURLConnection connection =
                (HttpURLConnection) URI.create(API_URL)
                        .toURL()
                        .openConnection();

        connection.setRequestMethod("GET");
        connection.setRequestProperty(
                "User-Agent",
                "Autosprint/simpleautosprint"
        );
        // Ten-second connect and fifteen-second read limits end a stalled request instead of
        // hanging the background task.
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(15_000);

        int responseCode =
                connection.getResponseCode();

        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException(
                    "Modrinth returned HTTP " + responseCode
            );
        }

        try (InputStream input = connection.getInputStream()) {
            String json = new String(
                    input.readAllBytes(),
                    StandardCharsets.UTF_8
            );

            return JsonParser
                    .parseString(json)
                    .getAsJsonArray();
        }
    }

    /**
     * Returns the first entry passing all filters, or null. An entry with no status field is kept,
     * and one whose status is anything but listed is skipped. loaders must contain fabric, and
     * game_versions the exact game version; a missing array fails the test.
     */
    private static JsonObject findNewestCompatibleVersion(
            JsonArray versions,
            String minecraftVersion
    ) {
        for (JsonElement element : versions) {
            if (!element.isJsonObject()) {
                continue;
            }

            JsonObject version = element.getAsJsonObject();

            if (version.has("status")) {
                String status =
                        version.get("status").getAsString();

                if (!"listed".equals(status)) {
                    continue;
                }
            }

            if (!containsString(
                    version.getAsJsonArray("loaders"),
                    "fabric"
            )) {
                continue;
            }

            if (!containsString(
                    version.getAsJsonArray("game_versions"),
                    minecraftVersion
            )) {
                continue;
            }

            return version;
        }

        return null;
    }

    private static JsonObject findPrimaryJar(
            JsonObject version
    ) {
        // Prefers a JAR flagged primary, else the first JAR seen. Files lacking filename, url or
        // hashes are skipped, so the caller can read url without checking. Example: [a.txt, b.jar,
        // c.jar primary] gives c.jar; without the flag it gives b.jar.
        if (!version.has("files")) {
            return null;
        }

        JsonArray files =
                version.getAsJsonArray("files");

        JsonObject firstJar = null;

        for (JsonElement element : files) {
            if (!element.isJsonObject()) {
                continue;
            }

            JsonObject file =
                    element.getAsJsonObject();

            if (!file.has("filename")
                    || !file.has("url")
                    || !file.has("hashes")) {
                continue;
            }

            String filename =
                    file.get("filename").getAsString();

            if (!filename.toLowerCase().endsWith(".jar")) {
                continue;
            }

            if (firstJar == null) {
                firstJar = file;
            }

            if (file.has("primary")
                    && file.get("primary").getAsBoolean()) {
                return file;
            }
        }

        return firstJar;
    }

    /**
     * Accepts only https URLs whose host ends with cdn.modrinth.com. Malformed text makes
     * URI.create throw, which maps to false, and a relative URI fails the host null check.
     */
    private static boolean isAllowedDownloadUrl(
            String url
    ) {
        try {
            URI uri = URI.create(url);

            return "https".equalsIgnoreCase(uri.getScheme())
                    && uri.getHost() != null
                    && uri.getHost()
                    .toLowerCase()
                    .endsWith("cdn.modrinth.com");

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only a PATH origin has file system paths; any other kind returns null. The first regular
     * file whose name ends in .jar, in any case, is returned, and directories are skipped.
     * Exceptions are logged and also give null.
     */
    private static Path findInstalledJar(
            ModContainer container
    ) {
        try {
            ModOrigin origin =
                    container.getOrigin();

            if (origin.getKind()
                    != ModOrigin.Kind.PATH) {
                return null;
            }

            for (Path path : origin.getPaths()) {
                if (!Files.isRegularFile(path)) {
                    continue;
                }

                String filename =
                        path.getFileName()
                                .toString()
                                .toLowerCase();

                if (filename.endsWith(".jar")) {
                    return path;
                }
            }

        } catch (Exception e) {
            System.err.println(
                    "Autosprint updater: could not find mod JAR: "
                            + e.getMessage()
            );
        }

        return null;
    }

    /**
     * Streams the body to destination in 8 KiB chunks, so the JAR is never held in memory whole. A
     * non-200 status throws before the file is opened, and reads may stall up to thirty seconds.
     */
    private static void downloadFile(
            String url,
            Path destination
    ) throws Exception {
        HttpURLConnection connection =
                (HttpURLConnection) URI.create(url)
                        .toURL()
                        .openConnection();

        connection.setRequestMethod("GET");

        connection.setRequestProperty(
                "User-Agent",
                "Autosprint/simpleautosprint"
        );

        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(30_000);

        if (connection.getResponseCode()
                != HttpURLConnection.HTTP_OK) {
            throw new IOException(
                    "Download failed with HTTP "
                            + connection.getResponseCode()
            );
        }

        try (InputStream input =
                     connection.getInputStream();
             OutputStream output =
                     Files.newOutputStream(destination)) {

            byte[] buffer = new byte[8_192];

            int read;

            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
    }

    /**
     * Hashes the file in 8 KiB chunks and returns lowercase hex, two digits per byte, 128
     * characters for SHA-512. %02x prints a negative byte as its unsigned value, e.g. (byte) -1
     * gives ff.
     */
    private static String sha512(
            Path file
    ) throws Exception {
        MessageDigest digest =
                MessageDigest.getInstance("SHA-512");

        try (InputStream input =
                     Files.newInputStream(file)) {

            byte[] buffer = new byte[8_192];

            int read;

            while ((read = input.read(buffer)) != -1) {
                digest.update(
                        buffer,
                        0,
                        read
                );
            }
        }

        StringBuilder result =
                new StringBuilder();

        for (byte b : digest.digest()) {
            result.append(
                    String.format("%02x", b)
            );
        }

        return result.toString();
    }

    // Writes and starts a helper script that swaps in the new JAR once the game has released the old one.
    private static void installAfterMinecraftCloses(
            Path oldJar,
            Path newJar
    ) throws Exception {
        // Windows gets a VBScript run by wscript and other systems a POSIX sh script; both sit
        // beside the JAR under dot-prefixed names and delete themselves when done.
        if (isWindows()) {
            Path script =
                    oldJar.resolveSibling(
                            ".Autosprint-update.vbs"
                    );

            // Doubling each double quote escapes it inside a VBScript string literal, so the path
            // stays one literal.
            String oldPath =
                    oldJar.toAbsolutePath()
                            .toString()
                            .replace("\"", "\"\"");

            String newPath =
                    newJar.toAbsolutePath()
                            .toString()
                            .replace("\"", "\"\"");

            // Line endings become CRLF, then the old and new paths fill the two placeholders in
            // that order. The loop copies the new file over the old one and deletes the new file
            // only if the copy raised no error; otherwise it waits a second and retries while the
            // new file exists.
            String scriptText =
                    """
                            Option Explicit
                            
                            Dim fso
                            Dim oldFile
                            Dim newFile
                            
                            Set fso = CreateObject("Scripting.FileSystemObject")
                            
                            oldFile = "%s"
                            newFile = "%s"
                            
                            ' Give Minecraft time to shut down.
                            WScript.Sleep 2000
                            
                            ' Keep trying until Minecraft releases the old JAR.
                            Do While fso.FileExists(newFile)
                            
                                On Error Resume Next
                            
                                Err.Clear
                                fso.CopyFile newFile, oldFile, True
                            
                                If Err.Number = 0 Then
                                    fso.DeleteFile newFile, True
                                    Exit Do
                                End If
                            
                                Err.Clear
                                On Error GoTo 0
                            
                                WScript.Sleep 1000
                            Loop
                            
                            ' Delete this helper script.
                            On Error Resume Next
                            fso.DeleteFile WScript.ScriptFullName, True
                            """.replace("\n", "\r\n").formatted(
                                    oldPath,
                                    newPath
                            );

            Files.writeString(
                    script,
                    scriptText,
                    StandardCharsets.UTF_8
            );

            // //B selects batch mode, which keeps script errors from showing dialogs, and //Nologo
            // hides the banner; the started process is never waited on.
            new ProcessBuilder(
                    "wscript.exe",
                    "//B",
                    "//Nologo",
                    script.toAbsolutePath().toString()
            )
                    .redirectErrorStream(true)
                    .start();

        } else {
            Path script =
                    oldJar.resolveSibling(
                            ".Autosprint-update.sh"
                    );

            // Single-quoted by shellQuote, so spaces and shell metacharacters in the path are
            // taken literally.
            String oldPath =
                    shellQuote(
                            oldJar.toAbsolutePath()
                                    .toString()
                    );

            String newPath =
                    shellQuote(
                            newJar.toAbsolutePath()
                                    .toString()
                    );

            // Placeholders, in order: the loop test, the mv source and target, and the check after
            // the move. A failing mv is silenced, the loop ends once the new file is gone, and rm
            // -f "$0" removes the script.
            String scriptText =
                    """
                            #!/bin/sh
                            sleep 2
                            
                            while [ -f %s ]; do
                            
                                mv -f %s %s 2>/dev/null
                            
                                if [ ! -f %s ]; then
                                    break
                                fi
                            
                                sleep 1
                            done
                            
                            rm -f "$0"
                            """.formatted(
                                    newPath,
                                    newPath,
                                    oldPath,
                                    newPath
                            );

            Files.writeString(
                    script,
                    scriptText,
                    StandardCharsets.UTF_8
            );

            // The result is ignored; the script is run through sh, which does not need the
            // executable bit.
            script.toFile()
                    .setExecutable(true);

            new ProcessBuilder(
                    "sh",
                    script.toAbsolutePath().toString()
            )
                    .redirectErrorStream(true)
                    .start();
        }
    }

    /**
     * A null array gives false. Each element is read with getAsString, so an element that is not a
     * primitive throws, and runUpdater's catch logs that exception.
     */
    private static boolean containsString(
            JsonArray array,
            String wanted
    ) {
        if (array == null) {
            return false;
        }

        for (JsonElement element : array) {
            if (wanted.equals(
                    element.getAsString()
            )) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any os.name containing win, in any case, selects the Windows script.
     */
    private static boolean isWindows() {
        return System.getProperty("os.name")
                .toLowerCase()
                .contains("win");
    }

    /**
     * Wraps the value in single quotes and turns each ' into '\'' (close, escaped quote, reopen),
     * e.g. it's becomes 'it'\''s'.
     */
    private static String shellQuote(
            String value
    ) {
        return "'" +
                value.replace(
                        "'",
                        "'\\''"
                ) +
                "'";
    }
}
