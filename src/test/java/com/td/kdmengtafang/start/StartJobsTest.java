package com.td.kdmengtafang.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.library.dh.db.DBCache;
import com.td.kdmengtafang.MainActivity;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.SplashActivity;
import com.td.kdmengtafang.WebViewActivity;
import com.td.kdmengtafang.adapter.HomeTabsContentAdapter;
import com.td.kdmengtafang.adapter.HomeTabsListAdapter;
import com.td.kdmengtafang.entity.HomeListItemVo;
import com.td.kdmengtafang.entity.WebInfoVo;
import com.td.kdmengtafang.main.SettingFragment;
import com.td.kdmengtafang.main.SignFragment;
import com.td.kdmengtafang.utils.Constants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ApiStandIn;
import testsupport.TestEnv;

/** The app started from its launcher: welcome, splash, the home screen, its menu and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() {
        TestEnv.startStandIns();
        ApiStandIn.reset();
        DBCache.getInstanse().deleteCache();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @After
    public void tearDown() {
        ApiStandIn.reset();
    }

    private static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.td.kdmengtafang");
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The main screen as the splash opens it, once its first tab's news are in. */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.waitFor(() -> content(main).getCount() > 0 && list(main, 0).getCount() > 0);
        run(100);
        return main;
    }

    private static HomeTabsContentAdapter content(Activity main) {
        return (HomeTabsContentAdapter) ((ViewPager) ((ViewGroup) main.findViewById(R.id.tabsvp)).getChildAt(1)).getAdapter();
    }

    private static ListView list(Activity main, int tab) {
        return content(main).getViewAtPosition(tab);
    }

    private static View tab(Activity main, int i) {
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabsvp)).getChildAt(0)).getChildAt(0)).getChildAt(i);
    }

    private static ViewPager ads(Activity main) {
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.ind_ads)).getChildAt(0);
    }

    private static String title(ListView list, int i) {
        return ((HomeListItemVo) list.getAdapter().getItem(i)).getTitle();
    }

    /** The messages of the HUDs shown so far. */
    private static List<String> huds() {
        List<String> texts = new ArrayList<String>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) d.findViewById(R.id.simplehud_message);
            if (message != null) texts.add(message.getText().toString());
        }
        return texts;
    }

    @Test
    public void firstLaunchShowsThreeWelcomePagesAndTheThirdWritesThePrefsAndOpensMain() {
        Activity splash = launch();
        ViewPager pages = (ViewPager) ((ViewGroup) splash.findViewById(R.id.ind_welcome)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2, false);
        run(100);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).hasOnClickListeners()) pages.getChildAt(i).performClick();
        }
        run(100);
        for (String key : new String[] {"sp_welcome", "sp_push_enable", "sp_push_ring", "sp_push_shake"}) {
            assertTrue(key, PreferenceManager.getDefaultSharedPreferences(splash).getBoolean(key, false));
        }
        assertTrue(splash.isFinishing());
        follow(splash, MainActivity.class);
        run(100);
        assertNull("no update at the latest version", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterLaunchAsksTheSplashForTheScreenSizeThenMainAfterTwoSecondsWithTheUpdateDialog() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sp_welcome", true).commit();
        ApiStandIn.setLatestVersion(2, false);
        Activity splash = launch();
        assertTrue(TestEnv.waitFor(() -> ApiStandIn.lastParams("getHomeImage.do") != null
                && ApiStandIn.lastParams("checkUpdate.json") != null));
        DisplayMetrics dm = splash.getResources().getDisplayMetrics();
        Map<String, String> asked = ApiStandIn.lastParams("getHomeImage.do");
        assertEquals(String.valueOf(dm.widthPixels), asked.get("width"));
        assertEquals(String.valueOf(dm.heightPixels), asked.get("height"));
        run(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        run(200);
        follow(splash, MainActivity.class);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertTrue(shadowOf(update).getMessage().toString().startsWith("Version 2:"));
    }

    @Test
    public void homeShowsTheStandInsTabsNewsAndAdsAnotherTabLoadsAndAFailureKeepsTheCachedTabs() {
        String fresh = "Fresh news";
        ApiStandIn.addNews("news", fresh, "today");
        MainActivity main = main();
        assertEquals(4, content(main).getCount());
        assertEquals("Notices", ((TextView) tab(main, 1).findViewById(R.id.tv_tab)).getText().toString());
        assertEquals(fresh, title(list(main, 0), 0));
        assertEquals(4, list(main, 0).getCount()); // one page
        assertEquals(3, ads(main).getAdapter().getCount());

        tab(main, 1).performClick();
        assertTrue(TestEnv.waitFor(() -> list(main, 1).getCount() == 2));
        assertEquals("notice", ((HomeListItemVo) list(main, 1).getAdapter().getItem(1)).getIdentifier());

        ApiStandIn.setFailing(true);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestEnv.waitFor(() -> huds().contains(Constants.TIP_NET_ERROR_HOME_TAB)));
        assertEquals(4, content(offline).getCount());
        assertEquals(3, ads(offline).getAdapter().getCount());
        assertEquals(fresh, title(list(offline, 0), 0));
    }
}
