/*
 * Drives the side menu: it shows the cached user's name, signature and icon, or an offline state,
 * and forwards menu clicks to the host activity. Clicks are posted as View objects on a Guava
 * EventBus with the activity registered, so the activity's matching subscriber methods receive
 * them. Menus that need an account first check the "cache_key_userinfo" cache. Without it, a login
 * dialog runs and the login token is checked with the server. Only if that check succeeds is the
 * user cached and the original click posted.
 */
package com.td.kdmengtafang.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.Listening.LoginListening;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.RegType;
import com.dh.logsdk.log.Log;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.library.dh.db.DBCache;
import com.library.dh.fragment.BaseV4Fragment;
import com.library.dh.json.JsonUtils;
import com.library.dh.widget.hud.SimpleHUD;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.td.kdmengtafang.R;
import com.td.kdmengtafang.dialog.LoginDialog;
import com.td.kdmengtafang.entity.UserInfoVo;
import com.td.kdmengtafang.event.LoginEvent;
import com.td.kdmengtafang.request.NetRequest;
import com.td.kdmengtafang.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * topic 首级界面
 * 
 */
public class PrimaryMenuFragment extends BaseV4Fragment implements
		LoginDialog.OnLoginDialogListener {
	private EventBus bus;
	@ViewInject(R.id.ll_personinfo)
	private View mPersonInfoLl;
	@ViewInject(R.id.iv_icon)
	private ImageView mIconIv;
	@ViewInject(R.id.tv_name)
	private TextView mNameTv;
	@ViewInject(R.id.tv_signature)
	private TextView mSignatureTv;
	private LoginDialog mLoginDialog;
	private BitmapUtils bitmapUtils;

	@Override
	public View onCreateNewView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_primary_menu, container, false);
		ViewUtils.inject(this, view);
		bus = new EventBus(getClass().getSimpleName());
		bus.register(getActivity());
		
		bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_kdtd);
		return view;
	}

	@Override
	public void onInitView(LayoutInflater inflater, View view) {
		
		// Posts the home menu view as a click on it would, then fills the user header from the
		// cache.
		bus.post(view.findViewById(R.id.ll_home));
		
		setPrimaryUser();
	}

	@OnClick({ R.id.ll_personinfo, R.id.ll_message, R.id.ll_home, R.id.ll_sign, R.id.ll_friend,
			R.id.ll_datum, R.id.ll_set, R.id.btn_add_friend, R.id.tv_friend })
	public void onPrimaryClick(View view) {
		switch (view.getId()) {
		// These menus only show a not-available message and post nothing.
		case R.id.ll_datum:// 资料
		case R.id.btn_add_friend:// 添加好友
		case R.id.tv_friend:// 好友
		case R.id.ll_friend:
		case R.id.ll_message:// 消息
			SimpleHUD.showInfoMessage(getActivity(), getString(R.string.string_tip_function_unable));
			break;
		case R.id.ll_personinfo:
		case R.id.ll_sign:// 提交签名
			String cache = DBCache.getInstanse().getCache("cache_key_userinfo");
			if (TextUtils.isEmpty(cache)) {
				// The dialog is created once and reused. setMenuView records which menu view to
				// continue with once login succeeds.
				if (mLoginDialog == null) {
					mLoginDialog = new LoginDialog(getActivity());
					mLoginDialog.setOnLoginDialogListener(this);
				}
				mLoginDialog.setMenuView(view);
				mLoginDialog.show();
			}else {
				bus.post(view);
			}
			break;
		default:
			bus.post(view);
			break;
		}
	}
	
	@Subscribe
	public void onLoginSate(LoginEvent event) {
		setPrimaryUser();
	}
	
	/**
	 * topic 设置登录状态
	 * 若仍然为登录状态，则更新信息 否则显示离线状态
	 */
	public void setPrimaryUser(){
		String cache = DBCache.getInstanse().getCache("cache_key_userinfo");
		// The cache holds the JSON string saved by checkUser. Any exception while parsing or
		// showing it is only printed, which leaves the previous text and icon in place. An empty
		// icon URL also keeps the current icon.
		if(!TextUtils.isEmpty(cache)){
			try {
				JSONObject jsonObject = new JSONObject(cache);
				UserInfoVo userInfoVo = new UserInfoVo();
				JsonUtils.parseJson(userInfoVo, jsonObject);
				mNameTv.setText(userInfoVo.getUsername());
				mSignatureTv.setText(userInfoVo.getSignature());
				String iconUrl = userInfoVo.getIconUrl();
				if(!TextUtils.isEmpty(iconUrl)){
					bitmapUtils.display(mIconIv, userInfoVo.getIconUrl());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			setOfflineUser();
		}
	}
	private void setOfflineUser(){
		mNameTv.setText(getString(R.string.string_offline));
		mSignatureTv.setText(null);
		mIconIv.setImageResource(R.drawable.ic_kdtd);
	}

	/**
	 * topic 向服务器校验登录令牌 成功则缓存用户信息
	 * @param loginReturn 登录返回信息
	 * @param view 登录后要继续处理的菜单
	 */
	private void checkUser(final LoginReturn loginReturn,final View view) {
		NetRequest.getInstanse().checkToken(loginReturn.getToken(),
				loginReturn.getUid(), loginReturn.getUsername(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							boolean isSuccess = jsonObject.optBoolean("success");
							// A reply with success true caches its "result" as the user info and
							// posts the stored menu view, so the chosen action goes on. Success
							// false shows the server's msg and logs the SDK out. Unparsable JSON
							// is only printed, with no logout.
							if(isSuccess){
								DBCache.getInstanse().saveOrUpdateCache("cache_key_userinfo", jsonObject.optString("result"));
								bus.post(view);// 登录成功 进行下一操作
							}else {
								SimpleHUD.showErrorMessage(getActivity(), jsonObject.optString("msg"));
								DHLoginSDKHelper.getInstance().Logout(PrimaryMenuFragment.this.getActivity(),null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure is handled like a rejected token: an error message, an
						// SDK logout and a logged message.
						SimpleHUD.showErrorMessage(getActivity(), Constants.TIP_NET_ERROR_MENU_CHECKUSER);
						DHLoginSDKHelper.getInstance().Logout(PrimaryMenuFragment.this.getActivity(),null);
						Log.e(getClass().getSimpleName(),msg);
					}
				});
	}

	// 登录方法
	@Override
	public void onDHLoginSDKClick(final View v) {
		
		DHLoginSDKHelper.getInstance().OpenLogin(getActivity(),
				new LoginListening() {
			
					@Override
					public void OnSuccess(LoginReturn loginReturn) {
						super.OnSuccess(loginReturn);
						checkUser(loginReturn, v);
					}
					
					@Override
					public void OnFailure(int errorNo, String strMsg) {
						super.OnFailure(errorNo, strMsg);
						// The SDK error number is formatted into the failure string resource.
						SimpleHUD.showErrorMessage(getActivity(), getString(R.string.string_tip_login_failure,String.valueOf(errorNo)));
					}
					
					@Override
					public String getRegAccountCode(RegType regType) {
						// Only common registration returns the fixed code here; other types defer
						// to the superclass.
						if (regType == RegType.COMMON_REG) {
							return "YOUR_REG_ACCOUNT_CODE";
						}
						return super.getRegAccountCode(regType);
					}
				});
	}

	@Override
	public void onBaiduLoginWebClick(LoginReturn loginReturn,View v) {// 用户信息认证
		// This login path already has a LoginReturn, so it goes straight to the same token check.
		checkUser(loginReturn, v);
	}
}
