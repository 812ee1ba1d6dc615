/*
 * Carries one of three bind-check outcomes, each paired with an English description available
 * through getDescribe. bindType stays null until it is set.
 */
package com.dh.loginsdk.entities;

public class CheckBindReturn {

	private CheckBindReturnType bindType;

	public CheckBindReturnType getBindType() {
		return bindType;
	}

	public void setBindType(CheckBindReturnType bindType) {
		this.bindType = bindType;
	}

	public enum CheckBindReturnType {
		Err("have same err in the way"), HadBind(
				"this Device had bind a account"), UnBind(
				"this Device had not bind a account");

		private String describe;

		private CheckBindReturnType(String describe) {
			this.describe = describe;
		}

		public final String getDescribe() {
			return describe;
		}
	}
}
