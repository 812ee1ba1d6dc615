/*
 * Shows a feedback form with a message box and a contact box, and sends both to the server when
 * the title bar's right-hand text is tapped. onCreate injects the views through xUtils and turns
 * that right-hand text into a visible send button. onSend handles both the back button and
 * sending. Sending checks both fields, shows a loading HUD, and on reply dismisses it and reports
 * success only when the response JSON carries a true "success" flag.
 */
package com.td.kdmengtafang;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.dh.BaseActivity;
import com.library.dh.widget.hud.SimpleHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.td.kdmengtafang.request.NetRequest;
import com.td.kdmengtafang.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
	@ViewInject(R.id.edt_feedback_word)
	private EditText mFeedBackEdt;
	@ViewInject(R.id.edt_contact)
	private EditText mContactEdt;
	@ViewInject(R.id.tv_title)
	private TextView mTitle;
	@ViewInject(R.id.tv_right)
	private TextView mSendTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		// Fills the @ViewInject fields and binds the @OnClick handler; it must follow
		// setContentView or the views cannot be found.
		ViewUtils.inject(this);
		mTitle.setText(R.string.string_setting_lab_feedback);
		mSendTv.setText(R.string.string_send);
		mSendTv.setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.btn_left)).setImageResource(R.drawable.btn_back);
	}
	
	@OnClick({ R.id.btn_left, R.id.tv_right })
	public void onSend(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.tv_right:
			String feedBack = mFeedBackEdt.getText().toString();
			String contact = mContactEdt.getText().toString();
			// Both fields are required; an empty contact or message shows an error tip and sends
			// nothing.
			if(TextUtils.isEmpty(contact) || TextUtils.isEmpty(feedBack)){
				SimpleHUD.showErrorMessage(this, Constants.TIP_CHECK_FULL);
				return;
			}
			
			SimpleHUD.showLoadingMessage(this, Constants.TIP_LOADING, true);
			NetRequest.getInstanse().sendFeedBack(contact, feedBack, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					SimpleHUD.dismiss();
					// Stays false when the body is not valid JSON or lacks a boolean "success", so
					// such replies are reported to the user as a failed send.
					boolean isSuccess = false;
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						isSuccess = json.optBoolean("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					SimpleHUD.showInfoMessage(FeedBackActivity.this, isSuccess ? Constants.TIP_SEND_SUCCESS : Constants.TIP_SEND_FAILURE);
				}

				@Override
				public void onFailure(HttpException error, String arg1) {
					SimpleHUD.dismiss();
					SimpleHUD.showInfoMessage(FeedBackActivity.this, Constants.TIP_SEND_FAILURE);
				}
			});
			break;
		}
	}
	
}
