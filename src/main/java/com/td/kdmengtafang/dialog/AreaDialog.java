/*
 * Lets the user pick one cached area entry from a wheel and stores that entry's role as the
 * current role. init loads the area array from DBCache once, and the inner adapter reads that same
 * mAreaArr field for both the item count and the labels. show first moves the wheel to the entry
 * whose role matches the role already cached. It then displays the dialog. Pressing OK writes the
 * selected role back under the same cache key, posts the clicked view on an EventBus and dismisses
 * the dialog.
 */
package com.td.kdmengtafang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.library.dh.db.DBCache;
import com.library.dh.widget.hud.SimpleHUD;
import com.library.dh.widget.wheelview.OnWheelChangedListener;
import com.library.dh.widget.wheelview.WheelView;
import com.library.dh.widget.wheelview.adapter.AbstractWheelTextAdapter;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaDialog extends Dialog implements View.OnClickListener {

    private WheelView mAreasWheel;

    /**
     * Cached area entries, each an object with "areaName" and optionally a "userinfo" role object;
     * null when the cache holds nothing, in which case the wheel has zero items.
     */
    private JSONArray mAreaArr = null;
    private TextView mTitleTv;

    private AreaWheelAdapter mAdapter;

    /**
     * Created only by the single-argument constructor; onClick posts to it.
     */
    private EventBus bus = null;

    public AreaDialog(Context context, int theme) {
        super(context, R.style.style_custom_dialog);
        init();
    }

    public AreaDialog(Context context, boolean cancelable,
                      DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public AreaDialog(Context context) {
        this(context, 0);
        init();
        // The bus is named after the simple class name, "AreaDialog", and the context is
        // registered as its subscriber, so the context receives the view posted in onClick.
        bus = new EventBus(getClass().getSimpleName());

        bus.register(context);
    }

    private void init() {
        setContentView(R.layout.dialog_personal_area_choose);
        mAreasWheel = (WheelView) findViewById(R.id.wv_areas);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        // Read once per dialog; later changes to this cache entry are not seen by an existing
        // dialog.
        mAreaArr = DBCache.getInstanse().getJsonArrayCache("cache_key_areainfo");

        mAdapter = new AreaWheelAdapter(this.getContext());

        mAreasWheel.setViewAdapter(mAdapter);
        // Keeps the title in step with the wheel: it shows the Name of the role at the new index,
        // or null text when that entry has no "userinfo".
        mAreasWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                JSONObject roleJsonObject = mAdapter.getRoleJson(newValue);
                String text;
                if (roleJsonObject != null) {
                    text = roleJsonObject.optString("Name");
                } else {
                    text = null;
                }

                mTitleTv.setText(text);
            }
        });

        mAreasWheel.setCurrentItem(0);
    }

    @Override
    public void show() {
        // The role saved by a previous confirm in onClick, so reopening the dialog lands on the
        // last chosen entry.
        JSONObject roleJsonObject = DBCache.getInstanse().getJsonObjectCache("cache_key_roleinfo");
        if (roleJsonObject != null && mAreaArr != null) {
            for (int i = 0; i < mAreaArr.length(); i++) {
                JSONObject json = mAreaArr.optJSONObject(i);
                JSONObject roleObj = json.optJSONObject("userinfo");

                if (roleObj != null) {
                    // A match needs both Name and areaId equal as strings; entries without
                    // "userinfo" are skipped, and if nothing matches the wheel keeps its current
                    // item.
                    boolean sameRole = roleObj.optString("Name").equals(roleJsonObject.optString("Name"))
                            && roleObj.optString("areaId").equals(roleJsonObject.optString("areaId"));

                    if (sameRole) {
                        mAreasWheel.setCurrentItem(i);
                        // The first matching entry wins when several match.
                        break;
                    }
                }
            }
        }

        super.show();
    }

    @Override
    public void onClick(View v) {
        // btn_ok is the only view this dialog wires to itself, so every click here is a confirm.
        JSONObject roleJsonObject = mAdapter.getRoleJson(mAreasWheel.getCurrentItem());
        if (roleJsonObject == null) {
            // The selected entry has no role, or the list is empty; the error tip is shown and the
            // dialog stays open.
            SimpleHUD.showErrorMessage(getContext(), Constants.TIP_NOT_FOUND_ROLEINFO);
        } else {
            // Stored as a JSON string under the key that show reads back.
            DBCache.getInstanse().saveOrUpdateCache("cache_key_roleinfo", roleJsonObject.toString());
            bus.post(v);
            dismiss();
        }
    }

    /**
     * Reads the outer mAreaArr directly, so it always reflects the array loaded in init.
     */
    private class AreaWheelAdapter extends AbstractWheelTextAdapter {

        public AreaWheelAdapter(Context context, int itemResource, int itemTextResource) {
            super(context, itemResource, itemTextResource);
        }

        public AreaWheelAdapter(Context context, int itemResource) {
            super(context, itemResource);
        }

        public AreaWheelAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemsCount() {
            return mAreaArr == null ? 0 : mAreaArr.length();
        }

        public JSONObject getRoleJson(int index) {
            // no cached areas or no entry at this index: no role
            if (mAreaArr == null) {
                return null;
            }
            // optJSONObject yields null for an index outside the array or for a non-object
            // element, so neither case throws here.
            JSONObject json = mAreaArr.optJSONObject(index);
            if (json == null) {
                return null;
            }
            return json.optJSONObject("userinfo");
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Builds "areaName(roleName)", for example an area "S1" with role "Tom" gives
            // "S1(Tom)", and with no "userinfo" gives "S1(-)".
            JSONObject areaJson = mAreaArr.optJSONObject(index);
            JSONObject roleJson = getRoleJson(index);

            String areaName = areaJson.optString("areaName"),
                    roleName;

            if (roleJson == null) {
                roleName = "-";
            } else {
                roleName = roleJson.optString("Name");
            }

            return areaName + "(" + roleName + ")";
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Applied after the base styling, so this size overrides it; the value is in scaled
            // pixels.
            view.setTextSize(18);
        }
    }
}
