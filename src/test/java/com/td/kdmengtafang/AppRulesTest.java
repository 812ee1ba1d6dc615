/*
 * Two checks on app rules: Constants.initTips must fill every public field of Constants from the
 * app's string resources, and HomeListItemVo.isActive must be true for the state "Ongoing" alone,
 * whatever else JsonUtils parses.
 */
package com.td.kdmengtafang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.library.dh.json.JsonUtils;
import com.td.kdmengtafang.entity.HomeListItemVo;
import com.td.kdmengtafang.utils.Constants;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppRulesTest {

    @Test
    public void initTipsFillsEveryTipFromItsString() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Constants.initTips(app);
        // getFields lists public fields, and get(null) reads them as statics, so every public
        // field of Constants has to be a static String for this loop.
        for (Field f : Constants.class.getFields()) {
            String tip = (String) f.get(null);
            assertTrue(f.getName(), tip != null && tip.length() > 0);
        }
        assertEquals(app.getString(R.string.string_tip_net_error_home_list), Constants.TIP_NET_ERROR_HOME_LIST);
        assertEquals(app.getString(R.string.string_sign_notice_title), Constants.TIP_NOTICE_TITLE);
    }

    @Test
    public void newsItemIsActiveOnlyWhileItsStateIsOngoing() throws Exception {
        String[] states = {"Ongoing", "Upcoming", "Ended", null};
        boolean[] active = {true, false, false, false};
        for (int i = 0; i < states.length; i++) {
            HomeListItemVo vo = new HomeListItemVo();
            // putOpt with a null value leaves the key out, so the last case covers a missing
            // activeState.
            JsonUtils.parseJson(vo, new JSONObject().put("id", "7").putOpt("activeState", states[i]));
            assertEquals(states[i], active[i], vo.isActive());
        }
        // An object never parsed also reports inactive.
        assertFalse(new HomeListItemVo().isActive());
    }
}
