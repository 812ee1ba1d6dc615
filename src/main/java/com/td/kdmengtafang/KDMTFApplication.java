/*
 * Application object that starts background work and holds app-wide state. On create it unpacks a
 * bundled zip of game data from assets into the disk cache on a three-thread Guava executor, then
 * loads hero and troop records from the unpacked SQLite database and groups them by icon. It also
 * configures the push and login SDKs, checks the server for updates, and keeps a single pending
 * notice that activities consume through updateAndHandlePushInfo. checkUpdate stores an available
 * update as a mode-2 notice, which a later updateAndHandlePushInfo call shows as a dialog that can
 * download the new package through DownloadManager; mode-1 notices open a web page instead.
 */
package com.td.kdmengtafang;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.logsdk.log.Log;
import com.dh.pushsdk.DHPushSDKHelper;
import com.dh.pushsdk.entities.AppNoticePushInfo;
import com.google.common.base.Optional;
import com.google.common.io.Closeables;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.library.dh.BaseApplication;
import com.library.dh.utils.FileUtils;
import com.library.dh.utils.IActivityManager;
import com.library.dh.utils.PreferenceUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.td.kdmengtafang.entity.FyWarCorpsVo;
import com.td.kdmengtafang.entity.FyWarHeroVo;
import com.td.kdmengtafang.entity.FyWarListItemVo;
import com.td.kdmengtafang.entity.WebInfoVo;
import com.td.kdmengtafang.request.NetRequest;
import com.td.kdmengtafang.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class KDMTFApplication extends BaseApplication {
	
	/**
	 * Hero entries grouped by icon, set by trimHeros once the data database loads; null until
	 * then, and it stays null if that query fails.
	 */
	private List<FyWarListItemVo> heros;
	/**
	 * Troop entries grouped by icon, set by trimCorps; null until the background load finishes.
	 */
	private List<FyWarListItemVo> corps;
	
	
	public static final String RegAccountCode = "YOUR_REG_ACCOUNT_CODE";
	private final String TDDATA_ZIP = "tddata.zip";
	private final String TDDATA_DB = "tddata.db";
	/**
	 * Directory the zip was unpacked into, set only after every entry is read without an
	 * IOException; before that getResoucePath yields the text "null" followed by the separator.
	 */
	private static String resourcePath;
	
	/**
	 * Receives the outcome of checkUpdate: the caller's id, whether the server reported an update,
	 * and the request time in milliseconds.
	 */
	public interface onUpdateListener{
		void onUpdateComplete(int id,boolean hasUpdate,long timeSpan);
	}
	
	/**
	 * Fixed pool of three threads, wrapped so submitted tasks return ListenableFutures, which
	 * unZipTdData needs in order to attach its callback.
	 */
	private ListeningExecutorService service = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(3));
	
	/**
	 * Held weakly so a pending update request does not keep the listening activity alive; a
	 * listener that has been collected is simply not called.
	 */
	private WeakReference<onUpdateListener> updateListener;
	
	/**
	 * 是否调试状态
	 */
	private boolean isDebug = false;
	/**
	 * db推送appid
	 */
	private final int APPID = 0;
	/**
	 * db推送debug key
	 */
	private final String APPKEY_DEBUG = "YOUR_APPKEY_DEBUG";
	/**
	 * db推送release key
	 */
	private final String APPKEY_RELEASE = "YOUR_APPKEY_RELEASE";
	/**
	 * 编译日期
	 */
	private static final String compileDate = "2015-7-1";

	public static final String NOTICE_MAIN = ".MainActivity";
	public static final String NOTICE_SPLASH = ".SplashActivity";
	public static final String NOTICE_WEBVIEW = ".WebViewActivity";

	/**
	 * The one pending notice; setNoticePushInfo writes it, and popNoticePushInfo hands out a copy
	 * and clears it.
	 */
	private AppNoticePushInfo noticeInfo = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Constants.initTips(this);
		// Starts the asset unpacking in the background; onCreate returns without waiting for it.
		unZipTdData();
		// 启动消息推送服务
		DHPushSDKHelper.getInstance().setSdkIsTest(this, isDebug);
		
		DHPushSDKHelper.getInstance().setAppInfo(this, APPID, isDebug ? APPKEY_DEBUG : APPKEY_RELEASE);
		DHPushSDKHelper.getInstance().setPushServerOpen(this);

		Log.setPrint(true);
		Log.setWrite(true);
		Log.setError(true);
		Log.setPath(getPackageName());
		// The TCP push service starts only when push is enabled in preferences and not already
		// connected; the ring and vibrate settings are then applied from the same preferences.
		if (PreferenceUtils.readValue(this, "sp_push_enable", boolean.class)) {

			if (!DHPushSDKHelper.getInstance().isConnect()) {
				DHPushSDKHelper.getInstance().startTCPService(this);
				boolean isRing = PreferenceUtils.readValue(this, "sp_push_ring", boolean.class);
				DHPushSDKHelper.getInstance().setNoticeRingState(this, isRing);

				boolean isShake = PreferenceUtils.readValue(this, "sp_push_shake", boolean.class);
				DHPushSDKHelper.getInstance().setNoticeShakeState(this, isShake);

			}
		}

		LoginSDKConfig config = DHLoginSDKHelper.getInstance().getLoginSDKConfig();
		config.setAppID(APPID);
		config.setShowTourist(false);
		
		DHLoginSDKHelper.getInstance().setLoginConfig(config);
	}

	/**
	 * Returns versionName from the package manager, or null if the package lookup fails.
	 */
	public String getVersionName() {
		PackageManager manager = getPackageManager();
		
		String ver = null;
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			ver = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return ver;
	}

	/**
	 * Relaunches the app through its launch intent when curActivity is the first tracked activity
	 * or is null, finishing curActivity if one was given; otherwise it does nothing.
	 */
	public void restartIfMainNotExists(Activity curActivity) {
		Activity mainActivity = IActivityManager.getInstance().firstActivity();
		if (mainActivity == curActivity || curActivity == null) {
			Intent intent = new Intent();

			intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			startActivity(intent);
			if (curActivity != null)
				curActivity.finish();
		}
	}

	/**
	 * 检查更新
	 */
	public boolean checkUpdate(onUpdateListener ui, final int what) {
		// A null listener keeps any previously registered one, so results go to the last non-null
		// listener passed in.
		if (ui != null) {
			updateListener = new WeakReference<KDMTFApplication.onUpdateListener>(ui);
		}
		
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			int versionCode = info.versionCode;
			// Start time for the span reported to the listener, measured until the response or the
			// failure arrives.
			final long start = System.currentTimeMillis();
			// Sends the build date constant, the version code and the push SDK's device
			// identifier; the method returns true once this is queued, and false only when its own
			// package cannot be found.
			NetRequest.getInstanse().checkUpdate(compileDate, String.valueOf(versionCode), DHPushSDKHelper.getInstance().getPhoneIEMI(getApplicationContext()), new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> info) {
							JSONObject root = null;
							boolean isUpdate = false;
							try {
								root = new JSONObject(info.result);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A reply that is not JSON, or lacks a true "update", counts as no
							// update and stores no notice.
							if (root != null && root.optBoolean("update")) {
								isUpdate =true;
								AppNoticePushInfo noticePushInfo = new AppNoticePushInfo();
								noticePushInfo.setPushContext(root.optString("des"));
								noticePushInfo.setPushMode(2);
								noticePushInfo.setPushUrl(root.optString("link"));
								// 0x7FFF marks a forced update, because the dialog's cancel button
								// finishes the activity only for that id; an optional update gets
								// -0x8000.
								noticePushInfo.setPushId(root.optBoolean("force") ? 0x7FFF : -0x8000);
								setNoticePushInfo(noticePushInfo);
							}
							
							long end = System.currentTimeMillis();
							
							long span = end - start;
							if(updateListener != null && updateListener.get() != null){
								updateListener.get().onUpdateComplete(what,isUpdate,span);
							}
						}
						
						@Override
						public void onFailure(HttpException ex, String msg) {
							long end = System.currentTimeMillis();
							
							long span = end - start;
							if(updateListener != null && updateListener.get() != null){
								updateListener.get().onUpdateComplete(what,false,span);
							}
						}
					});
			return true;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 检查更新或者处理相关咨询
	 * @param curActivity
	 */
	@SuppressWarnings("deprecation")
	public void updateAndHandlePushInfo(Activity curActivity) {
		// Takes and clears the pending notice, so each notice is handled at most once even when
		// several activities resume.
		final AppNoticePushInfo noticePushInfo = popNoticePushInfo();
		if (noticePushInfo != null) {
			// Mode 1 opens the URL in WebViewActivity and is skipped when the URL is empty.
			if (noticePushInfo.getPushMode() == 1) {
				if (!TextUtils.isEmpty(noticePushInfo.getPushUrl())) {
					WebInfoVo webInfo = new WebInfoVo();
					webInfo.setTitle(noticePushInfo.getPushTitel());
					webInfo.setContent(noticePushInfo.getPushContext());
					webInfo.setLink(noticePushInfo.getPushUrl());

					Intent intentNotice = new Intent(curActivity, WebViewActivity.class);
					intentNotice.putExtra("webinfo", webInfo);

					curActivity.startActivity(intentNotice);
				}
			} else if (noticePushInfo.getPushMode() == 2) {

				final Activity activity = curActivity;

				Builder builder = new Builder(activity);
				builder.setTitle(getString(R.string.string_setting_lab_update));
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage(noticePushInfo.getPushContext());
				builder.setPositiveButton(getString(R.string.string_ok),
						new DialogInterface.OnClickListener() {
							@TargetApi(Build.VERSION_CODES.HONEYCOMB)
							public void onClick(DialogInterface dialog, int which) {
								DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
								
								// The push URL is both the download URI and, through File.getName,
								// the saved file name: a URL ending in /app.apk is saved as
								// app.apk in the app's external Downloads folder.
								String path = noticePushInfo.getPushUrl();
								
								Uri uri = Uri.parse(path);

								Request request = new Request(uri);
								request.setTitle(getResources().getString(R.string.app_name));

								File file = new File(path);

								try {
									request.setDestinationInExternalFilesDir(KDMTFApplication.this, Environment.DIRECTORY_DOWNLOADS, file.getName());
								} catch (Exception e) {
									Toast.makeText(KDMTFApplication.this,getString(R.string.string_tip_download_file_err), Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}

								if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB){
									request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								}
								// 可设置下载的网络类型
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

								// 设置是否显示下载界面
								request.setVisibleInDownloadsUi(false);

								dm.enqueue(request);
							}
						});
				builder.setNegativeButton(getString(R.string.string_cancel),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Declining a forced update finishes the activity that showed the
								// dialog; declining an optional one only closes the dialog.
								boolean force = noticePushInfo.getPushId() ==  0x7FFF;
								if(force){
									activity.finish();
								}
							}
				});
				builder.create().show();
			}
		}
	}

	public void setNoticePushInfo(AppNoticePushInfo info) {
		if (info == null)
			return;
		// A new notice replaces the pending one unless both are mode-2 updates. For example, an
		// update that arrives while another update waits is dropped, but a mode-1 notice replaces
		// that waiting update.
		if(info.getPushMode() != 2 || noticeInfo == null || noticeInfo.getPushMode() != 2){
			noticeInfo = info;
		}
	}

	/**
	 * Returns a field-by-field copy of the pending notice and clears it, or returns null when
	 * nothing is pending.
	 */
	public AppNoticePushInfo popNoticePushInfo() {
		AppNoticePushInfo info = noticeInfo;
		if (noticeInfo != null) {
			info = new AppNoticePushInfo();
			info.setPushId(noticeInfo.getPushId());
			info.setPushMode(noticeInfo.getPushMode());
			info.setPushTickerText(noticeInfo.getPushTickerText());
			info.setPushTitel(noticeInfo.getPushTitel());
			info.setPushContext(noticeInfo.getPushContext());
			info.setPushUrl(noticeInfo.getPushUrl());
			noticeInfo = null;
		}
		return info;
	}
	
	public static String getResoucePath() {
		return resourcePath + File.separator;
	}
	
	public List<FyWarListItemVo> getHeros(){
		return heros;
	}
	
	public List<FyWarListItemVo> getCorps(){
		return corps;
	}
	
	/**
	 * 解压天地AssertFile
	 */
	private void unZipTdData(){
		// 异步处理
		ListenableFuture<Optional<String>> future = service.submit(new Callable<Optional<String>>() {
			@Override
			public Optional<String> call() {
				// Absent when no disk cache directory is available; then nothing is unpacked and
				// the callback skips loading.
				Optional<String> op = FileUtils.getInstance().getDiskCacheDir(getApplicationContext());
				if(op.isPresent()){
					File file = new File(op.get());
					AssetManager manager = getAssets();
					ZipInputStream zin = null;
					
					try {
						zin = new ZipInputStream(manager.open(TDDATA_ZIP));
						ZipEntry entry;
						while((entry = zin.getNextEntry())!=null){
							File entryFile = new File(file,entry.getName());
							if(entry.isDirectory()){
								entryFile.mkdirs();
								continue;
							}
							
							// An entry already on disk with the size recorded in the zip is
							// skipped, so later launches do not rewrite unchanged files; an
							// unrecorded size (-1) never matches, so such entries are always
							// rewritten.
							if(entryFile.exists() && entry.getSize() == entryFile.length()){
								continue;
							}
							
							FileOutputStream fos = new FileOutputStream(entryFile);
							byte[] buffer = new byte[1024];
							int count;
							// ZipInputStream.read returns -1 at the end of the current entry, not
							// of the whole archive, so this loop copies exactly one file.
							while((count = zin.read(buffer))!=-1){
								fos.write(buffer, 0, count);
							}
							fos.close();
						}
						resourcePath = file.getPath();
					} catch (IOException e) {
						// Any read or write error makes the result absent, so the database is not
						// opened after a partial unpack.
						op = Optional.absent();
						e.printStackTrace();
					} finally {
						// also closes the asset stream
						Closeables.closeQuietly(zin);
					}
				}
				return op;
			}
		});
		
		// 回调
		Futures.addCallback(future, new FutureCallback<Optional<String>>() {
			
			@Override
			public void onSuccess(@Nullable Optional<String> result) {
				// Opens the unpacked database in the cache directory and reads heroes, then
				// troops; a failed query passes null on, and the trim method then leaves that list
				// unchanged.
				if(result.isPresent()){
					DbUtils db = DbUtils.create(KDMTFApplication.this.getApplicationContext(), result.get(), TDDATA_DB);
					List<FyWarListItemVo> temp = null;
					try {
						temp = db.findAll(Selector.from(FyWarHeroVo.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					trimHeros(temp);
					
					temp = null;
					try {
						temp = db.findAll(Selector.from(FyWarCorpsVo.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					trimCorps(temp);
				}
			}
			
			@Override
			public void onFailure(Throwable t) {
			}
		});
	}
	
	/**
	 * 精简将领,提出副将
	 * @param heros
	 * @return
	 */
	private boolean trimHeros(List<FyWarListItemVo> heros){
		// Groups entries by icon, keeping the first entry of each icon as the group head, in
		// first-seen order; every entry, the head included, is added to its head's items. For
		// icons a, a, b the result holds two heads: a, holding both a entries, and b, holding
		// itself.
		if(heros != null){
			Map<String, FyWarListItemVo> map = new LinkedHashMap<String, FyWarListItemVo>();
			
			for (FyWarListItemVo hero : heros) {
				// The path is relative to the unpacked resource directory; for example, icon 12
				// gives hero/12.png.
				hero.setIconPath("hero"+File.separator + hero.getIcon()+".png");
				
				if(!map.containsKey(hero.getIcon())){
					map.put(hero.getIcon(), hero);
					hero.addItem(hero);
				}else{
					map.get(hero.getIcon()).addItem(hero);
				}
			}
			
			this.heros = new ArrayList<FyWarListItemVo>(map.values());
			
			return true;
		}
		
		return true;
		
	}
	
	/**
	 * 精简兵种
	 * 
	 * @param corps
	 * @return
	 */
	private boolean trimCorps(List<FyWarListItemVo> corps){
		if(corps != null){
			Map<String, FyWarListItemVo> map = new LinkedHashMap<String, FyWarListItemVo>();
			
			for (FyWarListItemVo item : corps) {
				item.setIconPath("corps"+File.separator + item.getIcon()+".png");
				
				// Unlike trimHeros, a group head is not added to its own items, so only later
				// entries with the same icon appear there.
				if(!map.containsKey(item.getIcon())){
					map.put(item.getIcon(), item);
				}else{
					map.get(item.getIcon()).addItem(item);
				}
			}
			this.corps = new ArrayList<FyWarListItemVo>(map.values());
			
			return true;
		}
		
		return true;
	}
}
