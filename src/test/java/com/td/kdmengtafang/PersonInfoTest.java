package com.td.kdmengtafang;

import static testsupport.TestEnv.hud;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.library.dh.db.DBCache;
import com.library.dh.widget.wheelview.WheelView;
import com.td.kdmengtafang.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ApiStandIn;
import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@After
	public void tearDown() {
		TestEnv.settle(); // nothing in flight lands in the next test
	}

	@Test
	public void showsPicksRoleAndSavesUser() throws Exception {
		TestEnv.startStandIns();
		ApiStandIn.reset();
		DBCache cache = DBCache.getInstanse();
		cache.deleteCache();
		JSONObject user = TestEnv.checkedUser().put("signature", "hi").put("sex", "1")
				.put("icon", "http://app.game.example/KDMTF/getHomeImage.do?width=9&height=9");
		cache.saveOrUpdateCache("cache_key_userinfo", user.toString());

		// no area list (the server is down): the area button gives the tip
		ApiStandIn.setFailing(true);
		PersonInfoActivity down = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		assertTrue(TestEnv.waitFor(() -> Constants.TIP_NET_ERROR_SIGN_GETROLE.equals(hud())));
		down.findViewById(R.id.tv_area).performClick();
		assertEquals(down.getString(R.string.string_tip_not_found_roleinfo), hud());
		ApiStandIn.setFailing(false);

		PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		assertEquals("hi", text(a, R.id.edt_signature));
		assertEquals(R.id.rb_female, ((RadioGroup) a.findViewById(R.id.rg_sex)).getCheckedRadioButtonId());
		ImageView icon = a.findViewById(R.id.iv_icon);
		assertTrue(TestEnv.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 9));
		assertTrue(TestEnv.waitFor(() -> text(a, R.id.tv_area).length() > 0));
		JSONArray areas = cache.getJsonArrayCache("cache_key_areainfo");
		assertEquals(areas.getJSONObject(0).getString("areaName"), text(a, R.id.tv_area));
		assertEquals(user.getString("username"), text(a, R.id.tv_name));

		// the wheel picks another area that has a role
		int other = areas.getJSONObject(1).has("userinfo") ? 1 : 2;
		a.findViewById(R.id.tv_area).performClick();
		Dialog areaDialog = ShadowDialog.getLatestDialog();
		((WheelView) areaDialog.findViewById(R.id.wv_areas)).setCurrentItem(other);
		areaDialog.findViewById(R.id.btn_ok).performClick();
		// After OK, the dialog closes and the screen shows that area's role: its areaName and
		// Level.
		JSONObject role = areas.getJSONObject(other).getJSONObject("userinfo");
		assertEquals(role.getString("areaName"), text(a, R.id.tv_area));
		assertEquals(role.getString("Level"), text(a, R.id.tv_level));
		assertFalse(areaDialog.isShowing());

		// icon: pick, then the crop result; save sends signature, sex and icon
		a.findViewById(R.id.btn_upload_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result's content URI must come back as the data of the crop request the screen
		// starts next.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("content://media/external/images/media/7", crop.getDataString());
		Bitmap head = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		// The crop result's "data" bitmap is shown as this same instance, not a copy.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
		assertSame(head, ((BitmapDrawable) icon.getDrawable()).getBitmap());
		((TextView) a.findViewById(R.id.edt_signature)).setText("new words");
		a.findViewById(R.id.rb_man).performClick();
		a.findViewById(R.id.tv_right).performClick();
		// The save has landed once the cached signature is no longer "hi". Picking the man button
		// stores sex as "0".
		assertTrue(TestEnv.waitFor(() -> !"hi".equals(cache.getJsonObjectCache("cache_key_userinfo").optString("signature"))));
		JSONObject saved = cache.getJsonObjectCache("cache_key_userinfo");
		assertEquals("new words", saved.getString("signature"));
		assertEquals("0", saved.getString("sex"));
		assertTrue(saved.getString("icon").contains("userIcon.do?uid=" + user.getString("uid")));

		// a save the server refuses (it no longer knows the user): its message, the cache kept
		ApiStandIn.reset();
		a.findViewById(R.id.tv_right).performClick();
		assertTrue(TestEnv.waitFor(() -> "Unknown user, please log in again".equals(hud())));
		assertEquals("new words", cache.getJsonObjectCache("cache_key_userinfo").getString("signature"));
	}
}
