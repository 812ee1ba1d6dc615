package com.dh.loginsdk.Listening;

/**
 * Callback shape shared by all SDK listeners: OnSuccess with a typed result, or OnFailure with a
 * numeric code and message.
 */
public interface IObjectListening<T> {

	/**
	 * 成功
	 */
	public void OnSuccess(T t);

	/**
	 * 失败
	 * 
	 * @param errorNo
	 * @param strMsg
	 */
	public void OnFailure(int errorNo, String strMsg);
	
}
