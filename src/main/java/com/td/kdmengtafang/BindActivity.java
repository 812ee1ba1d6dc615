/*
 * Binds a phone number to the cached user. Asking for a code validates the number, locks the phone
 * field by removing its KeyListener, and sends the request. A successful reply starts a one-second
 * CountTask on the shared timer, which keeps the code button disabled; a failure or a refusal
 * unlocks the field again. Binding validates the number and the code, then sends them with the uid
 * from cache_key_userinfo. On success it stores the returned user info under that key and goes
 * back, and every exit through onBackPressed returns RESULT_OK.
 */
package com.td.kdmengtafang;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.dh.BaseActivity;
import com.library.dh.db.DBCache;
import com.library.dh.widget.hud.SimpleHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.td.kdmengtafang.request.NetRequest;
import com.td.kdmengtafang.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends BaseActivity {
	
	@ViewInject(R.id.edt_vercode)
	private EditText mVerCodeEdt;
	@ViewInject(R.id.tv_title)
	private TextView mTitle;
	@ViewInject(R.id.tv_alert)
	private TextView mAlertTv;
	@ViewInject(R.id.edt_phone)
	private EditText mPhoneEdt;
	@ViewInject(R.id.btn_get_vercode)
	private TextView mGetVerCodeBtn;
	
	/**
	 * One timer for the whole activity; countdown tasks run on its background thread, and
	 * onDestroy cancels it.
	 */
	private Timer timer = null;
	/**
	 * The phone field's original KeyListener, kept so it can be given back when editing is allowed
	 * again.
	 */
	private KeyListener mPhoneEdtListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		ViewUtils.inject(this);
		timer = new Timer();
		((ImageView) findViewById(R.id.btn_left)).setImageResource(R.drawable.btn_back);
		
		mTitle.setText(R.string.string_sign_bind_phone);
	}
	
	@OnClick({R.id.btn_get_vercode , R.id.btn_bind , R.id.btn_left})
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.btn_get_vercode://获取验证码
			
			mAlertTv.setText(null);
			
			String phone = mPhoneEdt.getText().toString();
			
			if(!checkPhone(phone)){
				SimpleHUD.showErrorMessage(this, getString(R.string.string_tip_phone_error));
				return;
			}
			
			// Saved only once: on a later request the field may already be locked, and reading it
			// then would return null and lose the original listener.
			if(mPhoneEdtListener==null){
				mPhoneEdtListener = mPhoneEdt.getKeyListener();
			}
			
			//不能编辑电话号码
			mPhoneEdt.setKeyListener(null);
			
			//数据层请求验证码
			SimpleHUD.showLoadingMessage(this, getString(R.string.string_tip_attempting), true);
			
			NetRequest.getInstanse().getVerCode(phone, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					SimpleHUD.dismiss();
					
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						if(json.optBoolean("success")){
							// Delay 0 and period 1000 ms: the first run comes at once and shows
							// 59, and the 60th run, about 59 seconds later, re-enables the button.
							timer.schedule(new CountTask(), 0, 1000);
						}else{
							mAlertTv.setText(json.optString("msg"));
							//重新让电话号码变成可编辑的
							mPhoneEdt.setKeyListener(mPhoneEdtListener);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that cannot be parsed is handled like a network failure, which
						// also unlocks the phone field.
						onFailure(null, e.getMessage());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					SimpleHUD.showErrorMessage(BindActivity.this, Constants.TIP_NET_ERROR_BIND_GETVERCODE);
					//重新让电话号码变成可编辑的
					mPhoneEdt.setKeyListener(mPhoneEdtListener);
				}
			});
			break;
		
		case R.id.btn_bind://绑定电话号码
			String phoneStr = mPhoneEdt.getText().toString();
			if(!checkPhone(phoneStr)){
				SimpleHUD.showErrorMessage(this, getString(R.string.string_tip_phone_error));
				return;
			}
			
			String vercode = mVerCodeEdt.getText().toString();
			
			if(TextUtils.isEmpty(vercode)){
				SimpleHUD.showErrorMessage(this, getString(R.string.string_tip_vercode_error));
				return;
			}
			
			SimpleHUD.showLoadingMessage(this, getString(R.string.string_tip_attempting), true);
			
			// The uid comes from the cached user info; a successful reply below replaces that same
			// entry.
			JSONObject userObj = DBCache.getInstanse().getJsonObjectCache("cache_key_userinfo");
			
			NetRequest.getInstanse().bindPhone(userObj.optString("uid"), phoneStr, vercode, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					SimpleHUD.dismiss();
					
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						if(json.optBoolean("success")){
							
							//把新的用户信息更新到数据库
							DBCache.getInstanse().saveOrUpdateCache("cache_key_userinfo", json.optString("result"));
							
							Toast.makeText(BindActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
							onBackPressed();
						}else{
							mAlertTv.setText(json.optString("msg"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						// Unlike the code request, nothing is unlocked here, because binding never
						// locks the phone field.
						onFailure(null, e.getMessage());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					SimpleHUD.showErrorMessage(BindActivity.this, Constants.TIP_NET_ERROR_BIND_BINDPHONE);
				}
			});
			
			
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		}
	}
	
	class CountTask extends TimerTask{
		
		/**
		 * Starts at 60 and is decremented before use, so the displayed values run from 59 down to
		 * 1, and 0 brings back the plain label.
		 */
		private int countDown = 60;
		
		public CountTask(){
			// Runs where the request callback creates the task, so the button is disabled before
			// the first tick.
			mGetVerCodeBtn.setEnabled(false);
		}
		
		@Override
		public void run() {
			--countDown;
			// The text is built on the timer thread; the views are changed on the UI thread.
			final String text = countDown==0?getString(R.string.string_bind_get_vercode):getString(R.string.string_bind_get_vercode_countdown,countDown);
			final boolean done = countDown==0;
			BindActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mGetVerCodeBtn.setText(text);
					if(done){
						mGetVerCodeBtn.setEnabled(true);
						//重新让电话号码变成可编辑的
						mPhoneEdt.setKeyListener(mPhoneEdtListener);
					}
				}
			});
			
			// Cancels only this task; the shared timer stays usable for a later countdown.
			if(done){
				cancel();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops a running countdown with its timer thread.
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Always RESULT_OK, whether or not a binding succeeded, so the caller cannot tell the
		// outcome from the result code alone.
		setResult(RESULT_OK);
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.translate_hide_lef_to_right);
	}

	private boolean checkPhone(String phone){
		boolean isValid = false;
		if(!TextUtils.isEmpty(phone)){
			// Eleven digits starting with 1, checked after trimming: " 12345678901 " passes, while
			// "1234" or a number starting with 2 fails; an empty or null string gives false.
			String regx = "^1[0-9]{10}$";
			Pattern pt = Pattern.compile(regx);
			Matcher m=pt.matcher(phone.trim());
			isValid = m.matches();
		}
		return isValid;
	}
}
