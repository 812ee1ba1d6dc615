package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.td.kdmengtafang.R;

import stub.server.StandIns;
import testsupport.TestEnv;

/**
 * The start command (README): does the host's part under Robolectric. It starts the stand-ins,
 * launches the app by its launcher intent, lets the app's own code move on, and writes a PNG of each
 * screen it reaches to target/screens/NN-Activity.png, printing the screen's visible texts. A first
 * start shows the welcome pages; the launcher then taps the third page as the user would (its one
 * user action) and starts the app a second time (the splash, then the main screen after 2 s).
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int shot;

    @Test
    public void start() throws Exception {
        TestEnv.startStandIns();
        try {
            Activity welcome = launch();
            // The user's one action: tap the third welcome page (the pager is first moved to it, as a swipe would).
            ViewPager pager = (ViewPager) ((ViewGroup) welcome.findViewById(R.id.ind_welcome)).getChildAt(0);
            pager.setCurrentItem(2, false);
            settle();
            shoot(welcome);
            List<View> images = new ArrayList<View>();
            clickables(pager, images);
            images.get(0).performClick();
            follow(welcome);
            launch();
        } finally {
            StandIns.stop();
        }
    }

    /** Starts the app as the host does: the activity its launcher intent names. */
    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(start(intent));
    }

    private Activity start(Intent intent) throws Exception {
        ComponentName c = intent.getComponent();
        Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        shoot(activity);
        return activity;
    }

    /** Lets the app's code move on (its timers included), following each activity it starts. */
    private Activity follow(Activity activity) throws Exception {
        while (true) {
            Intent next = null;
            for (int i = 0; i < 30 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) return activity;
            activity = start(next);
        }
    }

    /** Lets the app's requests come back and its layout and animations run (one second of its clock). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void shoot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName());
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        List<String> texts = new ArrayList<String>();
        texts(decor, texts);
        System.out.println("Screen " + name + ": " + texts);
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    private static void clickables(View v, List<View> out) {
        if (v.hasOnClickListeners()) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) clickables(g.getChildAt(i), out);
        }
    }
}
