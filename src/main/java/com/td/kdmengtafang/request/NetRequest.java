package com.td.kdmengtafang.request;

import android.graphics.Bitmap;
import android.os.Build;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络请求调用接口
 */
public class NetRequest {
	
	/** http请求超时时间 */
	public final static int HTTP_TIME_OUT = 15 * 1000;

	/** 地址端口 */
	private static final String PROJECT_URL = "https://app.game.example/KDMTF/";

	private static NetRequest INSTANCE = null;

	private HttpUtils http = null;
	
	private final String SYSTEM = "android";
	
	/** 投诉建议 */
	private final String URL_SENDADVICE = PROJECT_URL + "sendFeedBack.json";
	/** 更新  */
	private final String URL_UPDATE = PROJECT_URL + "checkUpdate.json";
	/** 是否有该token */
	private final String URL_CHECKTOKEN = PROJECT_URL + "checkToken.json";
	/** 更新个人信息（昵称，头像，性别） */
	private final String URL_UPDATE_USER = PROJECT_URL + "updateUser.json";
	/** 获取用户的身份（是否绑定了手机号，登陆时返回该信息） */
	private final String URL_GETROLEINFO = PROJECT_URL + "getRoleInfo.json";
	/** 获取新闻类型 */
	private final String URL_GETNEWSTYPES = PROJECT_URL + "getNewsTypes.json";
	/** 获取具体类型的新闻列表 */
	private final String URL_GETNEWS = PROJECT_URL + "getNews.json";
	/** 获取广告 */
	private final String URL_GETADS = PROJECT_URL + "getAds.json";
	/** 获取签到信息（几天没签到，总积分，今日获得积分，今日是否签到） */
	private final String URL_GETSIGN = PROJECT_URL + "getSignInfo.json";
	/** 签到 */
	private final String URL_SIGN = PROJECT_URL + "sign.json";
	/** 获取验证码 */
	private final String URL_GETVERCODE = PROJECT_URL + "getVerCode.json";
	/** 绑定手机号 */
	private final String URL_BIND_PHONE = PROJECT_URL + "bindPhone.json";
	
	/** 获取用户协议链接地址 */
	private final String URL_GET_PROTOCOL = PROJECT_URL + "getProtocolUrl.do";
	/** 请求广告资源 */
	public final static String URL_HOMEIMAGE = PROJECT_URL + "getHomeImage.do?width=sw&height=sh";
	
	private NetRequest() {
		http = new HttpUtils(HTTP_TIME_OUT);
	}

	public static NetRequest getInstanse() {
		if (INSTANCE == null) {
			INSTANCE = new NetRequest();
		}
		return INSTANCE;
	}
	
	/**
	 * 请求更新版本
	 * @param compileDate
	 * @param version
	 * @param imei
	 * @param callBack
	 */
	public void checkUpdate(String compileDate, String version, String imei, RequestCallBack<String> callBack) {
		RequestParams paqrams = new RequestParams();
		paqrams.addBodyParameter("compileDate", compileDate);
		paqrams.addBodyParameter("version", version);
		paqrams.addBodyParameter("imei", imei);
		paqrams.addBodyParameter("system", SYSTEM);
		paqrams.addBodyParameter("versionName", Build.VERSION.RELEASE);
		http.send(HttpMethod.POST, URL_UPDATE, paqrams, callBack);
	}

	/**
	 * 发送投诉建议
	 * @param contact 联系方式（电话/邮箱）
	 * @param feedback 意见或建议
	 * @param callBack 回调
	 */
	public void sendFeedBack(String contact, String feedback, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("contact", contact);
		params.addBodyParameter("feedback", feedback);

		http.send(HttpMethod.POST, URL_SENDADVICE, params, callBack);
	}

	/**
	 * 检查token
	 * @param  token
	 * @param userid
	 * @param username 用户名
	 * @param callBack 回调
	 */
	public void checkToken(String token, String userid, String username , RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("username", username);

		http.send(HttpMethod.POST, URL_CHECKTOKEN, params, callBack);
	}
	
	/**
	 * 保存用户信息
	 * @param uid 用户id
	 * @param signature 签名
	 * @param sex 性别
	 * @param icon 头像
	 * @param callBack 回调
	 */
	public void saveUserInfo(String uid, String signature, String sex, Bitmap icon, RequestCallBack<String> callBack) {
		HttpUtils tempHttp = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", uid);
		params.addBodyParameter("signature", signature);
		params.addBodyParameter("sex", sex);
		if (icon != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			icon.compress(Bitmap.CompressFormat.PNG, 1, baos);
			InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
			try {
				params.addBodyParameter("icon", inputStream, inputStream.available());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		tempHttp.send(HttpMethod.POST, URL_UPDATE_USER, params, callBack);
	}
	
	/**
	 * 获取用户信息
	 * @param userid 用户id
	 * @param callBack 回调
	 */
	public void getRoleInfo(String userid, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		http.send(HttpMethod.POST, URL_GETROLEINFO, params, callBack);
	}
	
	/**
	 * 获取新闻类型
	 * @param callBack 回调
	 */
	public void getNewsTypes(RequestCallBack<String> callBack) {
		http.send(HttpMethod.GET, URL_GETNEWSTYPES, callBack);
	}
	
	/**
	 * 获取新闻
	 * @param identifier 类型
	 * @param offsetNum 请求页数
	 * @param lastItemId 最后一个新闻信息id
	 * @param callBack 回调
	 */
	public void getNews(String identifier, int offsetNum, String lastItemId, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("identifier", identifier);
		params.addBodyParameter("offsetNum", String.valueOf(offsetNum));
		params.addBodyParameter("lastId", lastItemId);
		http.send(HttpMethod.POST, URL_GETNEWS, params, callBack);
	}
	
	/**
	 * 获取广告列表
	 * @param callBack 回调
	 */
	public void getAds(RequestCallBack<String> callBack) {
		http.send(HttpMethod.POST, URL_GETADS, callBack);
	}
	
	/**
	 * 获取签到信息
	 * @param uid 用户id
	 * @param areaId 区域id
	 * @param callBack 回调
	 */
	public void getSignInfo(String uid, String areaId, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("areaId", areaId);
		http.send(HttpMethod.POST, URL_GETSIGN, params, callBack);
	}
	
	/**
	 * 签到请求
	 * @param uid 用户id
	 * @param areaId 区域id
	 * @param callBack 回调
	 */
	public void doSign(String uid, String areaId, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("areaId", areaId);
		http.send(HttpMethod.POST, URL_SIGN, params, callBack);
	}
	
	/**
	 * 获取验证码
	 * @param phone 电话号码
	 * @param callBack 回调
	 */
	public void getVerCode(String phone, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		http.send(HttpMethod.POST, URL_GETVERCODE, params, callBack);
	}
	
	/**
	 * 绑定电话
	 * @param  uid
	 * @param  phone
	 * @param  vercode	验证码
	 * @param callBack 回调
	 */
	public void bindPhone(String uid, String phone, String vercode, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("vercode", vercode);
		http.send(HttpMethod.POST, URL_BIND_PHONE, params, callBack);
	}
	
	/**
	 * 获取用户协议Url请求
	 * @param callBack 回调
	 */
	public void getProtocolUrl(RequestCallBack<String> callBack) {
		http.send(HttpMethod.POST, URL_GET_PROTOCOL, callBack);
	}
}
