/*
 * Runs the installer's main class in a separate JVM and checks how it reacts to busy ports and to
 * an empty answer on standard input. `run` passes the bindings file and the data-source file as
 * arguments, uses the temp directory as the working directory and feeds the given text on standard
 * input. The first test holds both ports open with local server sockets and expects a higher port
 * in `.port`, in the bindings variable and in the JDBC URL. The second test expects status 1 and
 * no change to any file.
 */
package com.adventnet.netvax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallUtilsTest {

    /**
     * A fresh directory for each test; it is also the child's working directory, which is why
     * `.port` is looked up here.
     */
    @TempDir
    Path dir;

    private Process run(String input, Path bindings, Path ds) throws Exception {
        // Uses this JVM's java binary and class path so the child loads the same `InstallUtils` as
        // the test; merging stderr into stdout lets one read capture all messages.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), InstallUtils.class.getName(), bindings.toString(), ds.toString())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes());
        // Closing stdin ends the child's input; with the empty string of the second test, this
        // close is all the child ever reads.
        p.getOutputStream().close();
        // The wait is bounded at 60 seconds so a child stuck on input fails the test instead of
        // hanging it; the child is not killed on timeout.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p;
    }

    @Test
    void busyPortsAreMovedToFreeOnes() throws Exception {
        // Port 0 binds any free port, and the sockets stay bound for the whole try block, so both
        // ports are in use while the child runs.
        try (ServerSocket https = new ServerSocket(0); ServerSocket mysql = new ServerSocket(0)) {
            Path bindings = dir.resolve("sample-bindings.xml");
            Files.writeString(bindings, "<a>\n<xsl:variable name=\"portHttps\" select=\"" + https.getLocalPort() + "\"/>\n</a>\n");
            Path ds = dir.resolve("mysql-ds.xml");
            Files.writeString(ds, "<connection-url>jdbc:mysql://localhost:" + mysql.getLocalPort() + "/netvax</connection-url>\n");

            Process p = run("\n", bindings, ds);
            String out = new String(p.getInputStream().readAllBytes());
            assertEquals(0, p.exitValue(), out);
            assertTrue(out.contains("The port " + https.getLocalPort() + " required by ScanFi server is already being used"), out);

            String port = Files.readString(dir.resolve(".port"));
            // The replacement must lie above the busy port, e.g. busy 50000 gives a written value
            // of 50001 or more.
            assertTrue(Integer.parseInt(port) > https.getLocalPort());
            // The rewritten file has a space before `/>` that the input lacked, so the exact
            // serialisation of the rewrite is part of the check.
            assertEquals("<a>\n<xsl:variable name=\"portHttps\" select=\"" + port + "\" />\n</a>\n", Files.readString(bindings));
            Matcher m = Pattern.compile("jdbc:mysql://localhost:([0-9]+)/netvax").matcher(Files.readString(ds));
            assertTrue(m.find());
            assertTrue(Integer.parseInt(m.group(1)) > mysql.getLocalPort());
        }
    }

    @Test
    void endOfInputEndsWithStatusOneAndWritesNothing() throws Exception {
        try (ServerSocket https = new ServerSocket(0)) {
            Path bindings = dir.resolve("sample-bindings.xml");
            String text = "<xsl:variable name=\"portHttps\" select=\"" + https.getLocalPort() + "\"/>\n";
            Files.writeString(bindings, text);
            Path ds = dir.resolve("mysql-ds.xml");
            Files.writeString(ds, "");

            // Empty input means end of input at the first read; nothing may be written before the
            // child exits.
            Process p = run("", bindings, ds);
            assertEquals(1, p.exitValue());
            assertEquals(text, Files.readString(bindings));
            assertTrue(!new File(dir.toFile(), ".port").exists());
        }
    }
}
