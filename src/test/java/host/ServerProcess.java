package host;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The host's part: runs the API server stand-in (stubs/server) in its own JVM, outside
 * Robolectric's sandbox, on port 443 of the loopback address (stub.ip, 127.0.0.1 by default) where
 * the test JVM's hosts file points the app's hosts.
 * The process is shared by every test of a run; it is known across class loaders by system
 * properties and ended when the JVM exits.
 */
public final class ServerProcess {
    private static final String PID = "host.server.pid", MAIN = "host.server.main";
    public static final String DEFAULT_MAIN = "apiserver.ApiServer";

    private ServerProcess() {}

    /** Starts the stand-in unless it already runs. */
    public static void ensureStarted() {
        ensureStarted(System.getProperty(MAIN, DEFAULT_MAIN));
    }

    /** Runs the given main class (ApiServer or a subclass among the tests), restarting when another runs. */
    public static synchronized void ensureStarted(String mainClass) {
        String pid = System.getProperty(PID);
        if (pid != null && mainClass.equals(System.getProperty(MAIN))
                && ProcessHandle.of(Long.parseLong(pid)).map(ProcessHandle::isAlive).orElse(false)) return;
        stop();
        File stub = new File(System.getProperty("stub.dir", "target/stub")), target = stub.getParentFile();
        String cp = new File(target, "classes") + File.pathSeparator + new File(target, "test-classes");
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        try {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, mainClass,
                    "443", new File(stub, "server.p12").getPath(), "changeit", ip)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(stub, "server.log")))
                    .start();
            System.setProperty(PID, Long.toString(p.pid()));
            System.setProperty(MAIN, mainClass);
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            for (int i = 0; i < 200 && p.isAlive(); i++) {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress(ip, 443), 200);
                    return;
                } catch (Exception notYet) {
                    Thread.sleep(50);
                }
            }
            throw new IllegalStateException("the API server stand-in did not start; see " + new File(stub, "server.log"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the stand-in has logged so far: a line for each request, and what it stored. */
    public static String log() {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(System.getProperty("stub.dir", "target/stub"), "server.log").toPath()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void stop() {
        String pid = System.getProperty(PID);
        if (pid == null) return;
        ProcessHandle.of(Long.parseLong(pid)).ifPresent(h -> {
            h.destroy();
            h.onExit().join();
        });
        System.clearProperty(PID);
    }
}
