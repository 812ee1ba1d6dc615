/*
 * Runs the daily sign-in screen. Every onResume rebuilds it. initUserInfo reads the cached alarm
 * time and user record, and shows either a bind button or the bound phone. initSign then fetches
 * role info if none is cached, followed by sign info that it stores under a key built from the
 * role's GameId and areaId. setSignInfo draws the status, counters, month title and marked days
 * only from that cached entry, so the cache is the state shared between network callbacks and
 * rendering. Tapping sign requires a bound phone and cached role info. The clock button schedules
 * or cancels one AlarmManager broadcast to AlarmReceiver.
 */
package com.td.kdmengtafang.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.library.dh.db.DBCache;
import com.library.dh.fragment.BaseV4Fragment;
import com.library.dh.json.JsonUtils;
import com.library.dh.utils.DateUtils;
import com.library.dh.widget.calendar.CalendarView;
import com.library.dh.widget.hud.SimpleHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.td.kdmengtafang.BindActivity;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.WebViewActivity;
import com.td.kdmengtafang.entity.UserInfoVo;
import com.td.kdmengtafang.entity.WebInfoVo;
import com.td.kdmengtafang.receiver.AlarmReceiver;
import com.td.kdmengtafang.request.NetRequest;
import com.td.kdmengtafang.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到fragment界面
 * 
 */
public class SignFragment extends BaseV4Fragment {
    @ViewInject(R.id.btn_bind)
    private TextView mBindBtn;
    @ViewInject(R.id.tv_phone)
    private TextView mPhoneTv;
    @ViewInject(R.id.tv_sign)
    private TextView mSignTv;
    @ViewInject(R.id.tv_continue_sign)
    private TextView mContinueSignTv;
    @ViewInject(R.id.tv_total_sign)
    private TextView mToalSignTv;
    @ViewInject(R.id.tv_area)
    private TextView mAreaTv;
    @ViewInject(R.id.tv_date)
    private TextView mDateTv;
    @ViewInject(R.id.view_calendar)
    private CalendarView mCalendarView;
    @ViewInject(R.id.ll_sign)
    private LinearLayout mSignLl;
    @ViewInject(R.id.btn_clock)
    private TextView mClockBtn;

    /**
     * Parsed again from the cache on every resume. The sign tap reads its phone, and initSign
     * reads its uid.
     */
    private UserInfoVo user = null;// 用户信息
    /**
     * JSON keys of the "cache_key_alarm" entry. startSignNoticeTask writes them, and initUserInfo
     * and the clock tap read them back.
     */
    private final String HOUR = "hour";// 小时标记
    private final String MINUTE = "minute";// 分钟标记
    /**
     * Request code used when the sign tap launches BindActivity for a result.
     */
    private final int REQUESTCODE_BIND_PHONE = 12;// 手机绑定请求

    @Override
    public View onCreateNewView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_sign, container, false);
        ViewUtils.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onInitView(LayoutInflater inflater, View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // initUserInfo has to run first, because initSign reads user.getUid() when no role info is
        // cached. Running both in onResume also refreshes the screen after returning from
        // BindActivity.
        initUserInfo();
        initSign();
        System.out.println("onResume");
    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {
        SimpleHUD.showLoadingMessage(getActivity(), Constants.TIP_LOADING, true);
        // 初始化闹钟
        JSONObject alarmInfo = DBCache.getInstanse().getJsonObjectCache("cache_key_alarm");
        // With no saved alarm, the clock button keeps its layout text.
        if (alarmInfo != null) {
            mClockBtn.setText(getString(R.string.string_sign_set_clock_time, alarmInfo.optInt(HOUR), alarmInfo.optInt(MINUTE)));
        }
        // 初始化绑定按钮
        JSONObject userInfo = DBCache.getInstanse().getJsonObjectCache("cache_key_userinfo");
        user = new UserInfoVo();
        JsonUtils.parseJson(user, userInfo);
        // The counters show 0 until setSignInfo fills them from cached sign info.
        mContinueSignTv.setText(getString(R.string.string_sign_continue_count, 0));
        mToalSignTv.setText(getString(R.string.string_sign_total_count, 0));
        // An empty phone means the account is not bound, so the bind button replaces the phone
        // text.
        if (TextUtils.isEmpty(user.getPhone())) {
            mBindBtn.setVisibility(View.VISIBLE);
            mPhoneTv.setVisibility(View.GONE);
        } else {
            mBindBtn.setVisibility(View.GONE);
            mPhoneTv.setVisibility(View.VISIBLE);
            mPhoneTv.setText(user.getPhone());
        }
    }

    /**
     * Award page data. setSignInfo rebuilds it with the server link. Until then, the award tap
     * creates one that has only a title.
     */
    private WebInfoVo vo = null;

    @OnClick({ R.id.btn_bind, R.id.ll_sign, R.id.btn_award_show, R.id.btn_clock })
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bind:
                Intent intent = new Intent(getActivity(), BindActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.translate_show_bottom_to_top, android.R.anim.fade_out);
                break;
            case R.id.ll_sign:
                // Signing needs a bound phone. Without one, BindActivity opens for a result with a
                // slide-up animation instead of sending a request.
                if (TextUtils.isEmpty(user.getPhone())) {
                    Intent bindIntent = new Intent(getActivity(), BindActivity.class);
                    startActivityForResult(bindIntent, REQUESTCODE_BIND_PHONE);
                    getActivity().overridePendingTransition(R.anim.translate_show_bottom_to_top, android.R.anim.fade_out);
                } else {
                    JSONObject roleInfo = DBCache.getInstanse().getJsonObjectCache("cache_key_roleinfo");
                    // The role's GameId and areaId identify the request. Without cached role info,
                    // the method returns before the loading HUD is shown.
                    if (roleInfo == null) {
                        SimpleHUD.showErrorMessage(getActivity(), Constants.TIP_NOT_FOUND_ROLEINFO);
                        return;
                    }
                    SimpleHUD.showLoadingMessage(getActivity(), Constants.TIP_LOADING, true);
                    final String uid = roleInfo.optString("GameId");
                    final String areaId = roleInfo.optString("areaId");

                    NetRequest.getInstanse().doSign(uid, areaId, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject result = new JSONObject(responseInfo.result);
                                // A reply with success false shows the server's msg and leaves the
                                // cached sign info unchanged.
                                if (!result.optBoolean("success")) {
                                    SimpleHUD.showErrorMessage(getActivity(), result.optString("msg"));
                                } else {
                                    // The response is saved under the same key that getSignInfo
                                    // writes. setSignInfo then shows it (a reload's loading HUD
                                    // would replace the success tip at once).
                                    DBCache.getInstanse().saveOrUpdateCache("cache_key_sign_" + uid + "_" + areaId, result.toString());
                                    SimpleHUD.showInfoMessage(getActivity(), getString(R.string.string_sign_sign_success));
                                    setSignInfo();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed reply goes through onFailure with a null error, so
                                // it shows the same network error tip.
                                onFailure(null, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            SimpleHUD.showErrorMessage(getActivity(), Constants.TIP_NET_ERROR_SIGN_DOSIGN);
                        }
                    });
                }
                break;
            case R.id.btn_award_show:
                Intent awardIntent = new Intent(getActivity(), WebViewActivity.class);
                if (vo == null) {
                    vo = new WebInfoVo();
                    vo.setTitle(getString(R.string.string_sign_award_show));
                }
                awardIntent.putExtra("webinfo", vo);
                startActivity(awardIntent);
                break;
            case R.id.btn_clock:
                // The picker starts at the saved alarm time when one exists, otherwise at the
                // current time. A missing key reads as 0, and a string that will not parse leaves
                // the current time.
                String timeString = DBCache.getInstanse().getCache("cache_key_alarm");
                Calendar calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(timeString)) {
                    try {
                        JSONObject timeObj = new JSONObject(timeString);
                        calendar.set(Calendar.HOUR_OF_DAY, timeObj.optInt(HOUR));
                        calendar.set(Calendar.MINUTE, timeObj.optInt(MINUTE));
                        calendar.set(Calendar.SECOND, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog's start button calls onTimeSet, which schedules the alarm. Its stop
                // button calls onTimeStop, which cancels it.
                AlertDialog.Builder builder = DateUtils.getInstanse().createTimePickerDialog(getActivity(), calendar, 0,
                        R.string.string_sign_notice_title, R.string.string_sign_notice_lab_start, R.string.string_sign_notice_lab_stop,
                        new DateUtils.onTimePickListener() {

                            @Override
                            public void onTimeStop(TimePicker view) {
                                stopSignNoticeTask(view);
                            }

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                startSignNoticeTask(view, hourOfDay, minute);
                            }
                        });
                builder.create().show();
                break;
        }
    }

    /**
     * 设置定时任务
     */
    private void startSignNoticeTask(TimePicker view, int hourOfDay, int minute) {
        // The time is saved before anything else. If building the JSON fails, the method returns
        // before changing the button text or the alarm.
        JSONObject timeObj = new JSONObject();
        try {
            timeObj.put(HOUR, hourOfDay);
            timeObj.put(MINUTE, minute);
            DBCache.getInstanse().saveOrUpdateCache("cache_key_alarm", timeObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        mClockBtn.setText(getString(R.string.string_sign_set_clock_time, hourOfDay, minute));
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        // Request code 0, flags 0 and the same AlarmReceiver intent are used in
        // stopSignNoticeTask, so its cancel matches this PendingIntent.
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        // Only the time of day is replaced, so the date stays today; a time already passed today,
        // e.g. choosing 08:30 at 09:00, is set for tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Using <= also moves a time equal to now to tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }
        AlarmManager manager = (AlarmManager) getActivity().getSystemService(Service.ALARM_SERVICE);
        // set schedules a single RTC_WAKEUP alarm, and setting it again with the same
        // PendingIntent replaces the earlier one.
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    /**
     * 取消定时任务
     */
    private void stopSignNoticeTask(TimePicker view) {
        // Resets the button label, stores null under the alarm key, and cancels the matching
        // broadcast.
        mClockBtn.setText(R.string.string_sign_set_clock);
        // 注销闹钟，主动注销
        DBCache.getInstanse().saveOrUpdateCache("cache_key_alarm", null);
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
        AlarmManager manager = (AlarmManager) getActivity().getSystemService(Service.ALARM_SERVICE);
        manager.cancel(sender);
    }

    /**
     * 初始化签到信息
     */
    @SuppressWarnings("deprecation")
    private void initSign() {
        JSONObject roleInfoCache = DBCache.getInstanse().getJsonObjectCache("cache_key_roleinfo");
        // The HUD is dismissed in the success callbacks. In the failure callbacks it is replaced
        // by an error message.
        SimpleHUD.showLoadingMessage(getActivity(), Constants.TIP_LOADING, true);
        if (roleInfoCache == null) {
            NetRequest.getInstanse().getRoleInfo(user.getUid(), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject result = new JSONObject(responseInfo.result);
                        if (result.optBoolean("success")) {
                            // The whole area list is stored as "cache_key_areainfo". The loop then
                            // stores only the first entry that has a "userinfo" object as the
                            // role.
                            DBCache.getInstanse().saveOrUpdateCache("cache_key_areainfo", result.optString("result"));
                            JSONArray areaArray = new JSONArray(result.optString("result"));
                            for (int i = 0; i < areaArray.length(); i++) {
                                JSONObject roleInfo = areaArray.optJSONObject(i).optJSONObject("userinfo");
                                if (roleInfo != null) {
                                    DBCache.getInstanse().saveOrUpdateCache("cache_key_roleinfo", roleInfo.toString());
                                    break;
                                }
                            }
                            // Runs again only when cache_key_roleinfo is now set, taking the
                            // sign-info branch. Without a role, a sign tap tells the user so.
                            if (DBCache.getInstanse().getJsonObjectCache("cache_key_roleinfo") != null) {
                                initSign();
                            }
                        } else {
                            // A reply with success false shows the server's msg, and no role is
                            // cached, so the sign tap later reports the missing role.
                            SimpleHUD.showErrorMessage(getActivity(), result.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        SimpleHUD.dismiss();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    SimpleHUD.showErrorMessage(getActivity(), Constants.TIP_NET_ERROR_SIGN_GETROLE);
                }
            });
        } else {
            // uid and areaId are final so the callback can build the same cache key that
            // setSignInfo reads.
            final String uid = roleInfoCache.optString("GameId");
            final String areaId = roleInfoCache.optString("areaId");
            NetRequest.getInstanse().getSignInfo(uid, areaId, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject result = new JSONObject(responseInfo.result);
                        // setSignInfo runs even when the server refuses or the request fails, so
                        // any previously cached sign info is still shown.
                        if (!result.optBoolean("success")) {
                            SimpleHUD.showErrorMessage(getActivity(), result.optString("msg"));
                        } else {
                            DBCache.getInstanse().saveOrUpdateCache("cache_key_sign_" + uid + "_" + areaId, result.toString());
                        }
                        setSignInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        SimpleHUD.dismiss();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    SimpleHUD.showErrorMessage(getActivity(), Constants.TIP_NET_ERROR_SIGN_GETSIGNINFO);
                    setSignInfo();
                }
            });
        }

    }

    @SuppressWarnings("deprecation")
    private void setSignInfo() {
        JSONObject roleInfoCache = DBCache.getInstanse().getJsonObjectCache("cache_key_roleinfo");
        // Keys are built as "cache_key_sign_" + GameId + "_" + areaId, e.g. GameId 1001 in area 3
        // gives "cache_key_sign_1001_3".
        JSONObject cacheObj = DBCache.getInstanse().getJsonObjectCache(
                "cache_key_sign_" + roleInfoCache.optString("GameId") + "_" + roleInfoCache.optString("areaId"));
        // Without cached sign info, the view keeps what initUserInfo set, with the counters at 0.
        if (cacheObj != null) {
            JSONObject result = cacheObj.optJSONObject("result");
            boolean isSign = result.optBoolean("sign");
            vo = new WebInfoVo();
            vo.setTitle(getString(R.string.string_sign_award_show));
            vo.setLink(result.optString("link"));
            // When "sign" is true, the sign layout is disabled and shows the server's msg. When it
            // is false, the layout is enabled and shows the tap-to-sign text.
            if (isSign) {
                mSignLl.setEnabled(false);
                mSignTv.setText(cacheObj.optString("msg"));
            } else {
                mSignLl.setEnabled(true);
                mSignTv.setText(R.string.string_sign_click);
            }
            mContinueSignTv.setText(getString(R.string.string_sign_continue_count, result.optInt("continueSignCount")));
            mToalSignTv.setText(getString(R.string.string_sign_total_count, result.optInt("totalSignCount")));
            mAreaTv.setText("[" + roleInfoCache.optString("areaName") + "]");
            Calendar calendar = Calendar.getInstance();
            // sysDate is a millisecond timestamp that sets the calendar's month. Calendar.MONTH
            // counts from 0, so March reads as 2 and is shown as 3.
            calendar.setTimeInMillis(result.optLong("sysDate"));
            mDateTv.setText(getString(R.string.string_sign_calendar_title, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1)));
            mCalendarView.setCalendarDate(calendar);
            // Each entry in signDays is a millisecond timestamp, turned into a Date and marked on
            // the calendar. If the array is missing, no days are marked.
            JSONArray signDays = result.optJSONArray("signDays");
            if (signDays != null) {
                List<Date> list = new ArrayList<Date>();
                for (int i = 0; i < signDays.length(); i++) {
                    Date date = new Date();
                    date.setTime(signDays.optLong(i));
                    list.add(date);
                }
                mCalendarView.selectDates(list);
            }
        }
    }

}
