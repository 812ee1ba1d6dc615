/*
 * Shows the app version and the about title. On creation it also fetches the protocol link in the
 * background and stores it in DBCache under cache_key_protocol. When the protocol button is
 * tapped, it reads that cache key and opens the value in WebViewActivity, so the page shown
 * depends on what a fetch stored. The back button leaves the screen.
 */
package com.td.kdmengtafang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.dh.BaseActivity;
import com.library.dh.db.DBCache;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.td.kdmengtafang.entity.WebInfoVo;
import com.td.kdmengtafang.request.NetRequest;

public class AboutActivity extends BaseActivity {
	
	@ViewInject(R.id.tv_version)
	private TextView mVersionTv;
	@ViewInject(R.id.tv_title)
	private TextView mTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		
		mVersionTv.setText("Ver "+((KDMTFApplication)getApplication()).getVersionName());
		mTitleTv.setText(R.string.string_about);
		((ImageView) findViewById(R.id.btn_left)).setImageResource(R.drawable.btn_back);
	
		//获取协议地址
		NetRequest.getInstanse().getProtocolUrl(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//存入本地数据库
				DBCache.getInstanse().saveOrUpdateCache("cache_key_protocol", responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed fetch only logs the message and writes nothing, so any value already
				// under the key is left for the protocol button.
				System.err.println(msg);
			}
		});

	}
	
	@OnClick({R.id.btn_left , R.id.btn_protocol})
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;

		case R.id.btn_protocol:
			WebInfoVo info = new WebInfoVo();
			info.setTitle(getString(R.string.string_about_protocol));
			// Read when the button is tapped rather than in onCreate, so a fetch that finishes
			// after the screen opens is still picked up.
			info.setLink(DBCache.getInstanse().getCache("cache_key_protocol"));
			
			Intent intent = new Intent(this , WebViewActivity.class);
			intent.putExtra("webinfo", info);
			startActivity(intent);
			
			break;
		}
	}

}
