/*
 * Runs the settings screen. On creation it shows the app version, restores the push, ring and
 * shake toggles from preferences, and shows the logout button only when user info is cached. Taps
 * on the rows are routed by view id to an update check, the app store, other activities, image
 * cache clearing or logout. Toggle taps write the preference first and then apply the same value
 * to the push SDK. Update results come back through onUpdateComplete, because the fragment passes
 * itself as the listener, and login changes arrive as LoginEvent objects in onLoginStateChange.
 */
package com.td.kdmengtafang.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.Listening.LogoutListening;
import com.dh.pushsdk.DHPushSDKHelper;
import com.google.common.eventbus.Subscribe;
import com.library.dh.db.DBCache;
import com.library.dh.fragment.BaseV4Fragment;
import com.library.dh.utils.PreferenceUtils;
import com.library.dh.widget.hud.SimpleHUD;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.td.kdmengtafang.AboutActivity;
import com.td.kdmengtafang.FeedBackActivity;
import com.td.kdmengtafang.KDMTFApplication;
import com.td.kdmengtafang.MainActivity;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.SplashActivity;
import com.td.kdmengtafang.event.LoginEvent;
import com.td.kdmengtafang.utils.Constants;

/**
 * 设置fragment界面
 * 
 */
public class SettingFragment extends BaseV4Fragment implements KDMTFApplication.onUpdateListener {
    @ViewInject(R.id.tv_version)
    private TextView mVersionTv;
    @ViewInject(R.id.btn_logout)
    private Button mLogoutBtn;
    @ViewInject(R.id.tbtn_push_msg)
    private ToggleButton mPushEnableTBtn;
    @ViewInject(R.id.tbtn_ring)
    private ToggleButton mRingTBtn;
    @ViewInject(R.id.tbtn_shake)
    private ToggleButton mShakeTBtn;
    /**
     * Plain buttons that setPushBtnStatus enables and disables together with the ring and shake
     * toggles.
     */
    @ViewInject(R.id.btn_shake)
    private Button mShakeBtn;
    @ViewInject(R.id.btn_ring)
    private Button mRingBtn;

    @Override
    public View onCreateNewView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        ViewUtils.inject(this, rootView);
        mVersionTv.setText(((KDMTFApplication) getActivity().getApplication()).getVersionName());
        // One stored flag drives both the push toggle and whether the ring and shake controls are
        // usable, so those two cannot be changed while push is off.
        boolean pusnEnable=PreferenceUtils.readValue(getActivity(), "sp_push_enable", boolean.class);
        mPushEnableTBtn.setChecked(pusnEnable);
        setPushBtnStatus(pusnEnable);
        mRingTBtn.setChecked(PreferenceUtils.readValue(getActivity(), "sp_push_ring", boolean.class));
        mShakeTBtn.setChecked(PreferenceUtils.readValue(getActivity(), "sp_push_shake", boolean.class));
        // TextUtils.isEmpty treats null and "" alike, so a missing cache entry hides logout.
        // onLoginStateChange updates this visibility later.
        String userInfo = DBCache.getInstanse().getCache("cache_key_userinfo");
        if (TextUtils.isEmpty(userInfo)) {
            mLogoutBtn.setVisibility(View.GONE);
        } else {
            mLogoutBtn.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onInitView(LayoutInflater inflater, View view) {
    }

    /**
     * xUtils binds these ids to this method during ViewUtils.inject, so injection in
     * onCreateNewView must happen before any tap can arrive.
     */
    @OnClick({R.id.ll_check_update, R.id.btn_grade, R.id.btn_feedback, R.id.btn_about, R.id.btn_welcome, R.id.btn_clear_cache,
            R.id.btn_logout })
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_check_update:
                ((KDMTFApplication) getActivity().getApplication()).checkUpdate(SettingFragment.this, 0);
                SimpleHUD.showLoadingMessage(getActivity(), Constants.TIP_LOADING, true);
                break;
            case R.id.btn_grade:
                try {
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException afe) {
                    afe.printStackTrace();
                    SimpleHUD.showErrorMessage(getActivity(), Constants.TIP_NOT_FOUND_APPSTORE);
                }
                break;
            case R.id.btn_feedback:
                Intent feedbackIntent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.btn_welcome:
                Intent welcomeIntent = new Intent(getActivity(), SplashActivity.class);
                welcomeIntent.putExtra("welcome", true);
                startActivity(welcomeIntent);
                break;
            case R.id.btn_about:
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.btn_clear_cache:
                // Each tap creates a fresh BitmapUtils and clears its general, disk and memory
                // image caches before confirming with a tip.
                BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
                bitmapUtils.clearCache();
                bitmapUtils.clearDiskCache();
                bitmapUtils.clearMemoryCache();
                SimpleHUD.showInfoMessage(getActivity(), Constants.TIP_CLEAR_CACHE_DONE);
                break;
            case R.id.btn_logout:
                // Logout is asynchronous. On success the cached data is deleted and a logout
                // LoginEvent is posted through MainActivity, so the main layout and this
                // fragment's logout button both update. The cast assumes the host activity is
                // MainActivity.
                DHLoginSDKHelper.getInstance().Logout(getActivity(), new LogoutListening() {
                    @Override
                    public void OnSuccess(Void t) {
                        super.OnSuccess(t);
                        SimpleHUD.showInfoMessage(getActivity(), Constants.TIP_LOGOUT_SUCCESS);
                        DBCache.getInstanse().deleteCache();
                        //修改主界面显示布局
                        ((MainActivity)getActivity()).postLoginState(new LoginEvent().setLogout(true));
                    }

                    @Override
                    public void OnFailure(int errorNo, String strMsg) {
                        super.OnFailure(errorNo, strMsg);
                        // The SDK message is appended in brackets, e.g. the failure tip followed
                        // by "[timeout]".
                        SimpleHUD.showInfoMessage(getActivity(), Constants.TIP_LOGOUT_FAILURE + "[" + strMsg + "]");
                    }
                });
                break;
        }
    }

    @OnClick({ R.id.tbtn_push_msg, R.id.tbtn_ring, R.id.tbtn_shake })
    public void onToggleClick(CompoundButton toggleButton) {
        // checked is the state after the tap, and it is stored before the SDK is told.
        boolean checked = toggleButton.isChecked();
        switch (toggleButton.getId()) {
            case R.id.tbtn_push_msg:
                PreferenceUtils.writeValue(getActivity(), "sp_push_enable", checked);
                // Turning push on starts the TCP service and marks the server open. Turning it off
                // stops the service and marks it closed. Either way, the ring and shake controls
                // then follow the new state.
                if (checked) {
                    DHPushSDKHelper.getInstance().startTCPService(getActivity());
                    DHPushSDKHelper.getInstance().setPushServerOpen(getActivity());
                } else {
                    DHPushSDKHelper.getInstance().stopTCPService(getActivity());
                    DHPushSDKHelper.getInstance().setPushServerClose(getActivity());
                }
                setPushBtnStatus(checked);
                break;
            case R.id.tbtn_ring:
                PreferenceUtils.writeValue(getActivity(), "sp_push_ring", checked);
                // Ring and shake show a matching enable or disable tip and pass the same flag to
                // the push SDK.
                SimpleHUD.showInfoMessage(getActivity(), checked ? Constants.TIP_RING_ENABLE : Constants.TIP_RING_DISABLE);
            
                DHPushSDKHelper.getInstance().setNoticeRingState(getActivity(), checked);
                break;
            case R.id.tbtn_shake:
                PreferenceUtils.writeValue(getActivity(), "sp_push_shake", checked);
                SimpleHUD.showInfoMessage(getActivity(), checked ? Constants.TIP_SHAKE_ENABLE : Constants.TIP_SHAKE_DISABLE);
               
                DHPushSDKHelper.getInstance().setNoticeShakeState(getActivity(), checked);
                break;
        }
    }
    
    /**
     * An event-bus handler. The null check skips events that arrive before the views are injected.
     * An event with neither flag set leaves the visibility unchanged.
     */
    @Subscribe 
    public void onLoginStateChange(LoginEvent eventBean){
        if (mLogoutBtn != null) {
            if (eventBean.isLogin()) {
                mLogoutBtn.setVisibility(View.VISIBLE);
            } else if (eventBean.isLogout()) {
                mLogoutBtn.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Enables or disables the four ring and shake controls together, using the push-enable state.
     */
    private void setPushBtnStatus(boolean isEnable){
        mRingTBtn.setEnabled(isEnable);
        mShakeTBtn.setEnabled(isEnable);
        mShakeBtn.setEnabled(isEnable);
        mRingBtn.setEnabled(isEnable);
    }
    
    

    @Override
    public void onUpdateComplete(int what, boolean isNewVersion, long delay) {
        // The update callback can fire after the fragment has left its activity. Returning early
        // avoids using a null activity for the HUD or the toast.
        if (getActivity() == null) {
            return;
        }
        SimpleHUD.dismiss();
        // For a new version, the application handles the update. Otherwise a short toast says the
        // app is already current.
        if (isNewVersion) {
            ((KDMTFApplication) getActivity().getApplication()).updateAndHandlePushInfo(getActivity());
        } else {
            Toast.makeText(getActivity(), Constants.TIP_NEWEST_VERSION, Toast.LENGTH_SHORT).show();
        }
    }
}
