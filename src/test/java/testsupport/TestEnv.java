package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import stub.server.StandIns;

/**
 * The tests' one shared helper: starts the stand-ins with the JVM settings that point the app's
 * URLs at them, and idles the main looper until a condition holds or a few seconds pass.
 */
public final class TestEnv {

    public interface Condition {
        boolean holds();
    }

    private TestEnv() {
    }

    public static int startStandIns() {
        int port = StandIns.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Idles the main looper until the condition holds (true) or about five seconds pass (false). */
    public static boolean waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
