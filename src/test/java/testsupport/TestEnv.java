package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StandIns;

/**
 * The tests' one shared helper: starts the stand-ins with the JVM settings that point the app's
 * URLs at them, idles the main looper until a condition holds or a few seconds pass, posts to the
 * stand-ins, makes a user the API stand-in has checked, and reads the HUD's message.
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
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(StandIns.tunnelPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(StandIns.trustingSocketFactory());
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

    /**
     * Lets work still in flight (answers, images) reach the main looper before a test ends, so that
     * none lands in the next test: idles until nothing has come for 200 ms, at most five seconds.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; quiet++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** POSTs a form through the stand-ins; the Location of a redirect, else the body. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        InputStream in = c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0; ) b.write(n);
        return b.toString("UTF-8");
    }

    /** Registers an account at the sign-in stand-in and checks its token at the API stand-in: the user it answers. */
    public static JSONObject checkedUser() throws Exception {
        String name = "u" + Long.toString(System.nanoTime(), 36);
        Uri back = Uri.parse(post("http://passport.reghost.example/reg.html?invitecode=X&appId=7", "username=" + name + "&password=pw"));
        return new JSONObject(post("https://app.game.example/KDMTF/checkToken.json", "token=" + back.getQueryParameter("token")
                + "&userid=" + back.getQueryParameter("uid") + "&username=" + name)).getJSONObject("result");
    }

    /** The message of the SimpleHUD showing now, or null. */
    public static String hud() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(com.library.dh.R.id.simplehud_message);
        return message == null ? null : message.getText().toString();
    }

    /** A finger on the view from y0 to y1 in 10 px steps, then lifted. */
    public static void drag(View view, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        int step = y1 > y0 ? 10 : -10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int y = y0; y != y1; y += step) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y1, 0));
    }
}
