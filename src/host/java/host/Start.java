package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import server.StubServer;

/**
 * The start command: starts the backend stand-in (stubs/server), points the app at it with the system
 * property vibejot.server, and brings MainActivity up under Robolectric as Android would (Session). Then it
 * plays the Dart side: one call a line on standard input. Not a test.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(Integer.getInteger("vibejot.server.port", 0));
        server.start();
        System.setProperty("vibejot.server", server.getBaseUrl());
        System.out.println("stub server: " + server.getBaseUrl());
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> {
            System.out.println("host failed: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        });
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
