/*
 * Starts the local HTTP and SNTP server in a separate java process the first time base() is
 * called, and returns its address on every later call. A free port is found by binding port 0 and
 * closing the socket. The child's output is echoed until its ready line and then read and
 * discarded, and a shutdown hook ends the process with the JVM.
 */
package team.anterra.player;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts the operator stand-in (stubs/operator/OperatorServer.java) once per test JVM on a free
 * loopback port (SNTP on UDP 123) and stops it when the JVM exits.
 */
public final class StandInServer {

    /**
     * Stays null until a start succeeds; after a failure it is still null, so the next call tries
     * again.
     */
    private static String base;

    private StandInServer() {
    }

    /** http://127.0.0.1:PORT/ of the running stand-in. */
    public static synchronized String base() throws Exception {
        if (base == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            // Uses the java binary of the running JVM; the source path is relative, so the working
            // directory must be the project root.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            final Process process = new ProcessBuilder(java, "stubs/operator/OperatorServer.java", String.valueOf(port), "123")
                    .redirectErrorStream(true).start();
            // Destroys the child when the test JVM exits, so the ports it holds are freed.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // redirectErrorStream merges the child's stderr into this stream, so warnings such as
            // a missing SNTP port are printed here too.
            while ((line = out.readLine()) != null && !line.startsWith("OperatorServer ready")) {
                System.out.println(line);
            }
            // A null line means the stream ended, and so the process exited, before it printed its
            // ready line.
            if (line == null) {
                throw new IllegalStateException("the operator stand-in did not start");
            }
            base = "http://127.0.0.1:" + port + "/";
            // Keeps reading the child's output so the child is not blocked by a full pipe buffer.
            new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // drain
                    }
                } catch (Exception ignored) {
                }
            }).start();
        }
        return base;
    }
}
