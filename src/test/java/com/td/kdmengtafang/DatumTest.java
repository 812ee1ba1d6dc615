/*
 * Tests of the game-data screens: the menu in DatumFragment and FYWarDataActivity's intro, hero
 * and corps pages. The helpers idle the main looper before every lookup, so each read sees
 * finished layout and posted updates, and they search whichever activity the field a holds, which
 * a test switches when it moves to another activity. The war-data test walks list, search filter,
 * detail pages and back steps, reading titles, names, levels and hit points, and the last message
 * shown through TestEnv.hud.
 */
package com.td.kdmengtafang;

import static testsupport.TestEnv.hud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.td.kdmengtafang.datum.FyWarIntroFragment;
import com.td.kdmengtafang.main.DatumFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestEnv;

/** The game-data screens on the data the application unpacks from tddata.zip (3 heroes x 11 levels, 7 corps). */
@RunWith(RobolectricTestRunner.class)
public class DatumTest {

    /**
     * Must be set before v() or text() is used; reassigned when a test moves to another activity.
     */
    private Activity a;

    /** Idles the looper (layout, posted work) and finds the view in the activity. */
    private View v(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private ViewGroup grid() {
        return (ViewGroup) v(R.id.gv);
    }

    /**
     * The name text of the i-th entry in the current grid.
     */
    private String name(int i) {
        return ((TextView) grid().getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
    }

    @After
    public void tearDown() {
        TestEnv.settle(); // nothing in flight lands in the next test
    }

    @Test
    public void datumMenuInMainContentOpensWarDataAndForumPage() {
        TestEnv.startStandIns();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The commit runs on the first v() call, whose idle executes the fragment transaction.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, new DatumFragment()).commit();
        a = main;
        ViewGroup menu = (ViewGroup) v(R.id.gv_datum);
        assertEquals(2, menu.getChildCount());
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // The queue of started intents was just drained, so the next one read is the one this
        // click starts.
        menu.getChildAt(0).performClick();
        assertEquals(FYWarDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.getChildAt(1).performClick();
        Intent forum = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), forum.getComponent().getClassName());
        // The forum intent is built into its own activity, which the helpers now search.
        a = Robolectric.buildActivity(WebViewActivity.class, forum).setup().get();
        assertEquals("http://bbs.forum.example/", shadowOf((WebView) v(R.id.webview)).getLastLoadedUrl());
        assertEquals(main.getString(R.string.string_datum_title_mengtafang) + main.getString(R.string.string_datum_category_datum), text(R.id.tv_title));
    }

    @Test
    public void warDataBrowsesIntroHeroesAndCorpsAndStepsBack() {
        KDMTFApplication app = (KDMTFApplication) RuntimeEnvironment.getApplication();
        // The application loads heroes and corps in the background; the screens need both before
        // they open.
        assertTrue(TestEnv.waitFor(() -> app.getHeros() != null && app.getCorps() != null));
        a = Robolectric.buildActivity(FYWarDataActivity.class).setup().get();
        v(R.id.ll_intro).performClick();
        assertEquals(a.getString(R.string.string_datum_category_intor), text(R.id.tv_title));
        assertTrue(((FYWarDataActivity) a).getSupportFragmentManager().findFragmentById(R.id.container) instanceof FyWarIntroFragment);
        a.onBackPressed();
        // Back from the intro returns to the menu, whose title is empty.
        assertEquals("", text(R.id.tv_title));

        // heroes: one entry per hero; the search box filters by name, clearing it restores the list
        v(R.id.ll_heros).performClick();
        assertEquals(a.getString(R.string.string_datum_category_hero), text(R.id.tv_title));
        assertEquals(3, grid().getChildCount());
        ((EditText) v(R.id.edt_search)).setText("Guan");
        // The filter matches by name and leaves a single entry.
        assertEquals(1, grid().getChildCount());
        assertEquals("Guan Yu", name(0));
        ((EditText) v(R.id.edt_search)).setText("");
        assertEquals(3, grid().getChildCount());

        // a hero's detail: the seek bar picks the level; tips at the 5th and 11th; the last skills
        grid().getChildAt(0).performClick();
        assertEquals("Zhao Yun, the Dragon", text(R.id.tv_name));
        assertEquals("LV1 620", text(R.id.tv_level) + " " + text(R.id.tv_hp));
        SeekBar level = (SeekBar) v(R.id.sb);
        // Eleven levels map to progress 0 to 10, level = progress + 1.
        assertEquals(10, level.getMax());
        level.setProgress(2);
        // Hit points rise 70 a level for this hero: 620 at level 1, 620 + 2 x 70 = 760 at level 3,
        // 900 at 5, 1320 at 11.
        assertEquals("LV3 760", text(R.id.tv_level) + " " + text(R.id.tv_hp));
        // No message at level 3; the tips come only at levels 5 and 11.
        assertNull(hud());
        level.setProgress(4);
        assertEquals("LV5 900", text(R.id.tv_level) + " " + text(R.id.tv_hp));
        assertEquals(a.getString(R.string.string_datum_detail_tip_learn_upanishads), hud());
        level.setProgress(10);
        assertEquals("LV11 1320", text(R.id.tv_level) + " " + text(R.id.tv_hp));
        assertEquals(a.getString(R.string.string_datum_detail_tip_learn_lastSkill), hud());
        assertEquals("[Lone Rider][Silver Spear][Guardian][Dragon Soul]",
                text(R.id.tv_lastSkill1) + text(R.id.tv_lastSkill2) + text(R.id.tv_lastSkill3) + text(R.id.tv_lastSkill4));
        // back to the list; the reused detail page starts another hero at level 1
        a.onBackPressed();
        assertEquals(a.getString(R.string.string_datum_category_hero), text(R.id.tv_title));
        grid().getChildAt(1).performClick();
        // The same seek bar object reads 0 for the second hero, so the reused detail page resets
        // its level.
        assertEquals("Guan Yu, the Saint of War LV1 780 0", text(R.id.tv_name) + " " + text(R.id.tv_level) + " " + text(R.id.tv_hp) + " " + level.getProgress());
        a.onBackPressed();
        // Two backs: detail to hero list, then list to the menu with its empty title.
        a.onBackPressed();
        assertEquals("", text(R.id.tv_title));

        // corps: one entry per corps line (upgrades share its icon); the detail shows its upgrades,
        // a tap on one opens that corps, back returns
        v(R.id.ll_corps).performClick();
        // Seven corps collapse into four entries, since upgrades share their line's entry.
        assertEquals(4, grid().getChildCount());
        grid().getChildAt(0).performClick();
        assertEquals("Spearman[Shu] 220", text(R.id.tv_name) + " " + text(R.id.tv_hp));
        ViewGroup upgrades = (ViewGroup) v(R.id.wrap_upgrade);
        assertEquals(2, upgrades.getChildCount());
        // Tapping an upgrade opens that corps' own detail; back returns to the one before.
        upgrades.getChildAt(0).performClick();
        assertEquals("Pike Guard[Shu] 340", text(R.id.tv_name) + " " + text(R.id.tv_hp));
        a.onBackPressed();
        assertEquals("Spearman[Shu] 220", text(R.id.tv_name) + " " + text(R.id.tv_hp));
        a.onBackPressed();
        grid().getChildAt(3).performClick();
        assertEquals("Shaman[Wu]", text(R.id.tv_name));
        // A corps with no upgrades hides the whole upgrade section.
        assertEquals(View.GONE, v(R.id.ll_upgrade).getVisibility());
    }
}
