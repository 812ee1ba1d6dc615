/*
 * Shows and edits the signed-in user's profile (signature, sex and avatar) next to read-only
 * game-role stats. init fills the form from the cached user JSON, then requests role info for the
 * user's uid. On success the area list is cached and one role is chosen and cached; setRoleInfo
 * then renders the cached role whatever the outcome. An avatar comes from a camera shot written to
 * iconFile or from a gallery pick, goes through the system crop activity into mIcon, and the save
 * button uploads it with the signature and sex. A successful save replaces the cached user info.
 */
package com.td.kdmengtafang;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.eventbus.Subscribe;
import com.library.dh.BaseActivity;
import com.library.dh.db.DBCache;
import com.library.dh.json.JsonUtils;
import com.library.dh.utils.FileUtils;
import com.library.dh.widget.hud.SimpleHUD;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.td.kdmengtafang.dialog.AreaDialog;
import com.td.kdmengtafang.entity.UserInfoVo;
import com.td.kdmengtafang.request.NetRequest;
import com.td.kdmengtafang.utils.Constants;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView mTitleTv;
	// 头像
	@ViewInject(R.id.iv_icon)
	private ImageView mIconIv;
	// 保存
	@ViewInject(R.id.tv_right)
	private TextView mSaveTv;
	// 签名
	@ViewInject(R.id.edt_signature)
	private EditText mSignatureEdt;
	// 角色名称
	@ViewInject(R.id.tv_name)
	private TextView mNameTv;
	// 性别
	@ViewInject(R.id.rg_sex)
	private RadioGroup mSexRg;
	// 区域
	@ViewInject(R.id.tv_area)
	private TextView mAreaTv;
	// 等级
	@ViewInject(R.id.tv_level)
	private TextView mLevelTv;
	// 战斗力
	@ViewInject(R.id.tv_zhandouli)
	private TextView mZhandouliTv;
	// 风云积分
	@ViewInject(R.id.tv_score)
	private TextView mFyScoreTv;

	// 区域选择
	private AreaDialog mAreaDialog;

	/**
	 * Parsed from the cached user JSON in init; its uid keys both the role request and the save
	 * request.
	 */
	private UserInfoVo user = null;
	/**
	 * Loads the avatar URL into mIconIv and shows ic_kdtd if loading fails; it is also handed to
	 * clearCache after a save.
	 */
	private BitmapUtils bitmap = null;

	/**
	 * Each request code marks one activity whose result comes back to onActivityResult; the pick
	 * and capture results both lead on to the crop request.
	 */
	private final int REQUESTCODE_ACTION_PICK = 1;
	private final int REQUESTCODE_ACTION_IMAGE_CAPTURE = 2;
	private final int REQUESTCODE_CROP = 3;

	/**
	 * head.png in the disk cache dir, or null when that dir is absent; the camera writes here and
	 * the crop then reads it back.
	 */
	private File iconFile = null;
	/**
	 * The last cropped avatar, null until a crop returns a bitmap; it is passed to saveUserInfo
	 * exactly as it stands, so it is null when no new avatar was chosen.
	 */
	private Bitmap mIcon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		// Injection must follow setContentView so the annotated views exist before init uses them.
		ViewUtils.inject(this);
		bitmap = new BitmapUtils(this);
		bitmap.configDefaultLoadFailedImage(R.drawable.ic_kdtd);
		init();
	}

	private void init() {
		((ImageView) findViewById(R.id.btn_left)).setImageResource(R.drawable.btn_back);
		final Optional<String> option = FileUtils.getInstance().getDiskCacheDir(this);
		if (option.isPresent()) {
			iconFile = new File(option.get(), "head.png");
		}
		mTitleTv.setText(getString(R.string.string_personal_setting_title));
		mSaveTv.setText(getString(R.string.string_save));
		mSaveTv.setVisibility(View.VISIBLE);
		// JsonUtils copies the cached user JSON onto a fresh UserInfoVo, which then drives the
		// signature, avatar and sex fields.
		final JSONObject userinfo = DBCache.getInstanse().getJsonObjectCache("cache_key_userinfo");
		user = new UserInfoVo();
		JsonUtils.parseJson(user, userinfo);
		mSignatureEdt.setText(user.getSignature());
		final String iconUrl = user.getIconUrl();
		if (!TextUtils.isEmpty(iconUrl)) {
			bitmap.display(mIconIv, iconUrl);
		}
		// Any user for whom isMan is false gets the female button checked.
		mSexRg.check(user.isMan() ? R.id.rb_man : R.id.rb_female);
		// On success the loading HUD is dismissed; on failure it is replaced by an error message.
		SimpleHUD.showLoadingMessage(this, Constants.TIP_LOADING, true);
		NetRequest.getInstanse().getRoleInfo(user.getUid(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				SimpleHUD.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					final boolean success = json.optBoolean("success");
					if (!success) {
						SimpleHUD.showErrorMessage(PersonInfoActivity.this, json.optString("msg"));
					} else {
						// The raw result is stored as the area list; the area button only checks
						// that this cache is non-empty.
						DBCache.getInstanse().saveOrUpdateCache("cache_key_areainfo", json.optString("result"));
						JSONArray areas = new JSONArray(json.optString("result"));
						// With no cached role, the first area that carries a userinfo is cached;
						// otherwise only the role whose areaId matches the cached one replaces it.
						// For example, with cached areaId "3" and areas "1","3", the second role
						// is stored. If nothing matches, the old cache stays.
						final JSONObject cacheRole = DBCache.getInstanse().getJsonObjectCache("cache_key_roleinfo");
						for (int i = 0; i < areas.length(); i++) {
							final JSONObject obj = areas.optJSONObject(i);
							final JSONObject role = obj.optJSONObject("userinfo");
							if (cacheRole == null) {
								if (role != null) {
									DBCache.getInstanse().saveOrUpdateCache("cache_key_roleinfo", role.toString());
									break;
								}
							} else {
								if (role != null && role.optString("areaId").equals(cacheRole.optString("areaId"))) {
									DBCache.getInstanse().saveOrUpdateCache("cache_key_roleinfo", role.toString());
									break;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs after a refused answer or a JSON error too, so the view always shows
					// whatever role is cached.
					setRoleInfo();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				SimpleHUD.showErrorMessage(PersonInfoActivity.this, Constants.TIP_NET_ERROR_SIGN_GETROLE);
				// A failed request still shows the role cached from an earlier run, if any.
				setRoleInfo();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The result is OK on every back press, whether or not anything was saved.
		setResult(RESULT_OK);
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.translate_hide_top_to_bottom);
	}

	@OnClick({ R.id.btn_left, R.id.tv_right, R.id.btn_upload_icon, R.id.tv_area })
	public void onBtnClick(View view) {
		switch (view.getId()) {
			case R.id.btn_upload_icon:
				showIconDialog();
				break;
			case R.id.tv_area:
				// Created once on first use and reused afterwards.
				if (mAreaDialog == null) {
					mAreaDialog = new AreaDialog(this);
				}
				final String areaCache = DBCache.getInstanse().getCache("cache_key_areainfo");
				// An empty area cache means no role request has succeeded yet, so an error is
				// shown instead of the dialog.
				if (TextUtils.isEmpty(areaCache)) {
					SimpleHUD.showErrorMessage(this, getString(R.string.string_tip_not_found_roleinfo));
				} else {
					mAreaDialog.show();
				}
				break;
			case R.id.btn_left:
				onBackPressed();
				break;
			case R.id.tv_right:
				SimpleHUD.showLoadingMessage(this, Constants.TIP_LOADING, true);
				int id = mSexRg.getCheckedRadioButtonId();
				// Only rb_man maps to "0"; the female button, or no checked button (id -1), sends
				// "1".
				final String sexValue = id == R.id.rb_man ? "0" : "1";
				NetRequest.getInstanse().saveUserInfo(user.getUid(), mSignatureEdt.getText().toString(), sexValue, mIcon, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						SimpleHUD.dismiss();
						try {
							final JSONObject json = new JSONObject(responseInfo.result);
							SimpleHUD.showInfoMessage(PersonInfoActivity.this, json.optString("msg"));
							final JSONObject result = json.optJSONObject("result");
							// 更新缓存 (an answer without a result, e.g. a refused save, changes nothing)
							if (result != null) {
								DBCache.getInstanse().saveOrUpdateCache("cache_key_userinfo", result.toString());
								// Drops the bitmap cache entry for the icon URL the server
								// returned.
								FileUtils.getInstance().clearCache(bitmap, result.optString("icon"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						SimpleHUD.showErrorMessage(PersonInfoActivity.this, Constants.TIP_NET_ERROR_PERSON_SAVEUSERINFO);
					}
				});

				break;

			default:
				break;
		}
	}

	/**
	 * Missing keys become empty text through optString; with no cached role the views keep their
	 * current text.
	 */
	private void setRoleInfo() {
		final JSONObject json = DBCache.getInstanse().getJsonObjectCache("cache_key_roleinfo");
		if (json != null) {
			mNameTv.setText(json.optString("Name"));
			mAreaTv.setText(json.optString("areaName"));
			mLevelTv.setText(json.optString("Level"));
			mZhandouliTv.setText(json.optString("Zhandouli"));
			mFyScoreTv.setText(json.optString("FyJifen"));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUESTCODE_ACTION_PICK:
				if (resultCode == RESULT_OK) {
					cropPhoto(data.getData());
				}
				break;
			case REQUESTCODE_ACTION_IMAGE_CAPTURE:
				if (resultCode == RESULT_OK) {
					// The camera returns no URI here; the photo was written to iconFile through
					// EXTRA_OUTPUT, so the crop reads that file.
					cropPhoto(Uri.fromFile(iconFile));
				}
				break;
			case REQUESTCODE_CROP:
				// With return-data set, the cropped bitmap arrives in the "data" extra; the
				// previous mIcon is recycled before it is replaced. A null intent leaves the
				// avatar unchanged.
				if (data != null) {
					Bitmap head = data.getExtras().getParcelable("data");
					if (head != null) {
						if (mIcon != null && !mIcon.isRecycled()) {
							mIcon.recycle();
							mIcon = null;
						}
						mIcon = head;
						mIconIv.setImageBitmap(head);
					}
				}

				break;
			default:
				break;
		}

	}

	/**
	 * Requests a 1:1 square crop and asks for the bitmap in the result intent rather than a file.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CROP);
	}

	private void showIconDialog() {
		// The dialog is shown first, and its window content is replaced afterwards with the
		// chooser layout.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_personal_icon_choose);
		final View mCaptureTv = window.findViewById(R.id.tv_capture);
		// Without a file for the photo the camera is not offered.
		mCaptureTv.setVisibility(iconFile == null ? View.GONE : View.VISIBLE);
		mCaptureTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后的照片存储的路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(iconFile));
				startActivityForResult(intent, REQUESTCODE_ACTION_IMAGE_CAPTURE);
				dialog.dismiss();
			}
		});
		final View mPickTv = window.findViewById(R.id.tv_pick);
		mPickTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUESTCODE_ACTION_PICK);
				dialog.dismiss();

			}
		});
	}

	/**
	 * Guava EventBus handler: a posted View with id btn_ok re-renders the role from the cache.
	 */
	@Subscribe
	public void onRoleChange(View view) {
		if (view.getId() == R.id.btn_ok) {
			setRoleInfo();
		}
	}
}
