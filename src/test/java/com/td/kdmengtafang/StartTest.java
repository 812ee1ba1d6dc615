/*
 * Robolectric tests of the app's start path and home screen: the welcome pages on first launch,
 * the splash and its timed switch to MainActivity with the update dialog, the home tabs, news
 * lists, ads, pull to refresh and the side menu. launch resolves the launcher intent and asserts
 * it names SplashActivity; follow builds whatever activity was started next; main builds
 * MainActivity and waits until the first tab's news are in. run advances only the main looper's
 * clock, sleeping briefly in real time between steps so background replies can be posted. setUp
 * clears ApiStandIn, DBCache and the default SharedPreferences, so each test starts as a first
 * install.
 */
package com.td.kdmengtafang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.library.dh.db.DBCache;
import com.td.kdmengtafang.adapter.HomeAdsAdapter;
import com.td.kdmengtafang.adapter.HomeTabsContentAdapter;
import com.td.kdmengtafang.entity.HomeListItemVo;
import com.td.kdmengtafang.entity.WebInfoVo;
import com.td.kdmengtafang.main.SettingFragment;
import com.td.kdmengtafang.main.SignFragment;
import com.td.kdmengtafang.utils.Constants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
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
public class StartTest {

    @Before
    public void setUp() {
        TestEnv.startStandIns();
        ApiStandIn.reset();
        DBCache.getInstanse().deleteCache();
        // Clearing the preferences leaves sp_welcome false, so launch shows the welcome pages
        // unless a test sets it first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @After
    public void tearDown() {
        TestEnv.settle();
        // Settling first lets requests in flight finish against this test's settings; the reset
        // then keeps failing mode and added news away from the next test.
        ApiStandIn.reset();
    }

    private static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.td.kdmengtafang");
        // Checks that the manifest's launcher entry names SplashActivity before building it with
        // that same intent.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Advances the app's clock by ms in 50 ms steps, letting the stand-in's answers come back meanwhile. */
    private static void run(long ms) {
        // run(120) idles 50, 50 and then 20 ms: Math.min trims the last step so the clock advances
        // by exactly ms.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
            try {
                // Only the looper clock is simulated; the short real sleep gives other threads
                // time to post their replies between steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown as AssertionError so an interrupt fails the test instead of being
                // swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // If nothing was started the intent is null and the next line throws, failing the test;
        // otherwise its class must match cls.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The main screen as the splash opens it, once its first tab's news are in. */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor's result is not asserted here, so a timeout shows up only in the callers' own
        // assertions; run(100) then lets layout settle.
        TestEnv.waitFor(() -> content(main).getCount() > 0 && list(main, 0).getCount() > 0);
        run(100);
        return main;
    }

    private static HomeTabsContentAdapter content(Activity main) {
        // tabsvp's child 1 is the content ViewPager; child 0 holds the tab strip that tab() reads.
        return (HomeTabsContentAdapter) ((ViewPager) ((ViewGroup) main.findViewById(R.id.tabsvp)).getChildAt(1)).getAdapter();
    }

    private static ListView list(Activity main, int tab) {
        // getViewAtPosition returns the adapter's current list for the tab, which after a reload
        // can differ from the view the pager shows; shown() reads the pager itself.
        return content(main).getViewAtPosition(tab);
    }

    /** The list the content pager shows for a tab (instantiateItem gives it the tab's position as id). */
    private static ListView shown(Activity main, int tab) {
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabsvp)).getChildAt(1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Matches by view id, which equals the tab's position, so tab 0's list has id 0.
            if (pager.getChildAt(i).getId() == tab) return (ListView) pager.getChildAt(i);
        }
        // Null when the pager has not instantiated that tab's page.
        return null;
    }

    private static View tab(Activity main, int i) {
        // Three levels in: tabsvp's child 0, that child's first child, then the i-th tab view.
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
        // ShadowDialog lists every dialog shown since its last reset; only those with a
        // simplehud_message view count, in the order shown.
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
        // Jumps straight to the third page without animation; run lets the pager lay it out.
        pages.setCurrentItem(2, false);
        run(100);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Every page child with a click listener is clicked; the asserts then expect the four
            // preferences written, the splash finishing and MainActivity started.
            if (pages.getChildAt(i).hasOnClickListeners()) pages.getChildAt(i).performClick();
        }
        run(100);
        for (String key : new String[] {"sp_welcome", "sp_push_enable", "sp_push_ring", "sp_push_shake"}) {
            assertTrue(key, PreferenceManager.getDefaultSharedPreferences(splash).getBoolean(key, false));
        }
        assertTrue(splash.isFinishing());
        follow(splash, MainActivity.class);
    }

    @Test
    public void laterLaunchAsksTheSplashForTheScreenSizeThenMainAfterTwoSecondsWithTheUpdateDialog() {
        // sp_welcome true skips the welcome pages, so the splash path runs instead.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sp_welcome", true).commit();
        ApiStandIn.setLatestVersion(2, false);
        Activity splash = launch();
        assertTrue(TestEnv.waitFor(() -> ApiStandIn.lastParams("getHomeImage.do") != null
                && ApiStandIn.lastParams("checkUpdate.json") != null));
        DisplayMetrics dm = splash.getResources().getDisplayMetrics();
        Map<String, String> asked = ApiStandIn.lastParams("getHomeImage.do");
        // The splash sends the display's width and height in pixels as request parameters.
        assertEquals(String.valueOf(dm.widthPixels), asked.get("width"));
        assertEquals(String.valueOf(dm.heightPixels), asked.get("height"));
        // Nothing is started after 1900 ms but MainActivity is started by 2100 ms, pinning the
        // switch to that window.
        run(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        run(200);
        follow(splash, MainActivity.class);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        // The update dialog shown after the switch describes the version ApiStandIn was set to
        // report.
        assertTrue(shadowOf(update).getMessage().toString().startsWith("Version 2:"));
    }

    @Test
    public void homeShowsTheStandInsTabsNewsAndAdsAnotherTabLoadsAndAFailureKeepsTheCachedTabs() {
        String fresh = "Fresh news";
        // The added item is expected first in tab 0's list.
        ApiStandIn.addNews("news", fresh, "today");
        MainActivity main = main();
        // Four tabs, and the second is titled Notices.
        assertEquals(4, content(main).getCount());
        assertEquals("Notices", ((TextView) tab(main, 1).findViewById(R.id.tv_tab)).getText().toString());
        assertEquals(fresh, title(list(main, 0), 0));
        assertEquals(4, list(main, 0).getCount()); // one page
        assertEquals(3, ads(main).getAdapter().getCount());

        tab(main, 1).performClick();
        // Tab 1's list loads only once its tab is clicked, hence the wait for its two items.
        assertTrue(TestEnv.waitFor(() -> list(main, 1).getCount() == 2));
        assertEquals("notice", ((HomeListItemVo) list(main, 1).getAdapter().getItem(1)).getIdentifier());

        // with no news types cached a pull asks for them again; the pager then shows the new lists
        DBCache.getInstanse().saveOrUpdateCache("cache_key_newstype", null);
        // Kept so the wait below can tell when the adapter has built a new list for tab 0.
        ListView before = shown(main, 0);
        // Dragging down from y 100 to y 300 pulls to refresh.
        drag(main, 100, 300);
        assertTrue(TestEnv.waitFor(() -> list(main, 0) != before));
        run(100);
        // After a pass of the looper the pager must show the adapter's new list, not the old view.
        assertSame(list(main, 0), shown(main, 0));
        assertEquals(fresh, title(shown(main, 0), 0));

        // Failing mode makes requests fail, so this MainActivity must show the network HUD yet
        // still build its tabs, ads and first list from the cache.
        ApiStandIn.setFailing(true);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestEnv.waitFor(() -> huds().contains(Constants.TIP_NET_ERROR_HOME_TAB)));
        assertEquals(4, content(offline).getCount());
        assertEquals(3, ads(offline).getAdapter().getCount());
        assertEquals(fresh, title(shown(offline, 0), 0));
    }

    /** A finger on the home's pull-to-refresh view from y0 to y1 in 10 px steps, then lifted. */
    private static void drag(MainActivity main, int y0, int y1) {
        // The content fragment's root view is the pull-to-refresh view that receives the touch
        // events.
        TestEnv.drag(main.getSupportFragmentManager().findFragmentById(R.id.content).getView(), y0, y1);
    }

    @Test
    public void pullDownRefreshesAndPullUpAppendsTheNextPage() {
        MainActivity main = main();
        ListView news = list(main, 0);
        ApiStandIn.addNews("news", "Just published", "now");
        // A refresh reloads the first page, so the count stays 4 with the newest item on top.
        drag(main, 100, 300);
        assertTrue(TestEnv.waitFor(() -> "Just published".equals(title(news, 0))));
        assertEquals(4, news.getCount());

        // Selecting the last item puts the list at its end, where an upward drag loads more.
        news.setSelection(3);
        run(100);
        drag(main, 300, 100);
        assertTrue(TestEnv.waitFor(() -> news.getCount() == 7)); // 4 + the 3 older ones
        // The append asks for items older than the last loaded one, so lastId is the id at index
        // 3.
        assertEquals(((HomeListItemVo) news.getAdapter().getItem(3)).getId(), ApiStandIn.lastParams("getNews.json").get("lastId"));
        assertEquals("Server maintenance finished", title(news, 6));
    }

    @Test
    public void aNewsItemOrAnAdOpensTheWebPageWithItsTitleAndLink() {
        MainActivity main = main();
        ListView news = list(main, 0);
        // Child index equals adapter position here because the list is not scrolled.
        news.getChildAt(1).performClick();
        WebInfoVo info = shadowOf(main).getNextStartedActivity().getParcelableExtra("webinfo");
        assertEquals(title(news, 1), info.getTitle());
        assertEquals(((HomeListItemVo) news.getAdapter().getItem(1)).getLink(), info.getLink());

        View firstAd = ads(main).getChildAt(0);
        firstAd.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        info = web.getParcelableExtra("webinfo");
        assertEquals("Dragon hunt", info.getTitle()); // the first ad of the stand-in
        assertTrue(info.getLink().endsWith("news.do?id=302"));

        // the ads reloaded in the reverse order: the first page, built before, opens its new ad
        JSONArray cached = DBCache.getInstanse().getJsonArrayCache("cache_key_ads");
        JSONArray reversed = new JSONArray();
        for (int i = cached.length() - 1; i >= 0; i--) reversed.put(cached.opt(i));
        // The view firstAd was kept from before the reload; moving to page 2, reloading and
        // returning to page 0 then checks that its click opens the new first ad.
        ads(main).setCurrentItem(2, false);
        DBCache.getInstanse().saveOrUpdateCache("cache_key_ads", reversed.toString());
        ((HomeAdsAdapter) ads(main).getAdapter()).initAdsList();
        ads(main).setCurrentItem(0, false);
        firstAd.performClick();
        info = shadowOf(main).getNextStartedActivity().getParcelableExtra("webinfo");
        assertEquals(reversed.optJSONObject(0).optString("title"), info.getTitle());
    }

    @Test
    public void theMenuOpensAndSwitchesToSignAndSettingsAndTheRestAreUnavailable() {
        // A cached user so the menu opens for a signed-in user.
        DBCache.getInstanse().saveOrUpdateCache("cache_key_userinfo", "{\"uid\":\"9\",\"username\":\"ann\"}");
        MainActivity main = main();
        View menu = main.findViewById(R.id.menu_primary);
        TextView title = (TextView) main.findViewById(R.id.tv_title);
        main.findViewById(R.id.btn_left).performClick();
        // 400 ms of looper time covers the menu's show and hide animations.
        run(400);
        assertEquals(View.VISIBLE, menu.getVisibility());

        main.findViewById(R.id.ll_sign).performClick();
        run(400);
        assertEquals(main.getString(R.string.string_title_sign), title.getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SignFragment);
        // Choosing an entry swaps the content fragment and hides the menu.
        assertEquals(View.INVISIBLE, menu.getVisibility());

        main.findViewById(R.id.ll_set).performClick();
        run(400);
        assertEquals(main.getString(R.string.string_title_setting), title.getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SettingFragment);

        for (int id : new int[] {R.id.ll_datum, R.id.ll_friend, R.id.ll_message}) {
            // Resetting clears the dialog list, so huds().get(0) is this click's HUD.
            ShadowDialog.reset();
            main.findViewById(id).performClick();
            assertEquals(main.getString(R.string.string_tip_function_unable), huds().get(0));
            // The unavailable entries leave the settings fragment in place.
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SettingFragment);
        }
    }
}
