package com.zenlara.sdk.platform.utils;

public enum ErrorMsg {
	AD_CONSTRUCT_ERROR(9996, "初始化失败,必须首先调用SDK.registerPlatform()或SDK.registerPlatform()方法"),
	TT_INIT_ERROR(9997, "头条广告初始化错误，请重试"),
	NATIVE_CLICK_VIEW_ERROR(9998,"native ad 曝光参数必须是ViewGroup"),
	REQUEST_AD_TIMEOUT(9999, "获取广告超时"),
	AD_ERROR(10000, "获取广告错误");

	private ErrorMsg(int code, String message) {
		this.code = code;
		this.message = message;
	}

	private int code;
	private String message;

	public int getCode() {
		return this.code;
	}

	public String getMessage() {
		return this.message;
	}
}
