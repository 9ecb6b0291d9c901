package com.zenlara.sdk.platform.utils;

import android.util.Base64;

import com.core.AdLog;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class Base64Utils {
	private final static String TAG ="Base64Utils";
	static String keyChars = "abcdefghigklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public static byte[] decode(String decodeString) throws UnsupportedEncodingException {
		String xorKey = genKey();
		byte[] decode = decodeString.getBytes("utf-8");
		byte[] xor = Base64Utils.xor(decode, xorKey);
		return xor;
	}

	public static byte[] encode(String decodeString) throws UnsupportedEncodingException {
		String xorKey = genKey();
		byte[] xor = xor(decodeString.getBytes("UTF-8"), xorKey);
		return xor;
	}

	public static String genKey() {
		StringBuilder keyString = new StringBuilder(5);
		Random mRandom = new Random();
		for (int i = 0; i < keyString.capacity(); i++) {// 随机生成5位的key
			keyString.append(keyChars.charAt(mRandom.nextInt(keyChars.length())));
		}
		AdLog.i(TAG, keyString.toString());
		return keyString.toString();
	}

	public static String myDecode(String decodeString) throws UnsupportedEncodingException {
		String xorKey = decodeString.substring(0, 5);
		byte[] encodeByte = Base64.decode(decodeString.substring(5), Base64.DEFAULT);

		byte[] xor = xor(encodeByte, xorKey);
		return new String(xor);
	}

	public static String myEncode(String encodeString, String xorKey) throws UnsupportedEncodingException {
		byte[] xor = xor(encodeString.getBytes("UTF-8"), xorKey);
		String base64Sring = Base64.encodeToString(xor, Base64.DEFAULT);
		return xorKey + base64Sring;
	}

	public static byte[] xor(byte[] encodeByte, String decodeString) throws UnsupportedEncodingException {
		byte[] xorKey = decodeString.getBytes("UTF-8");
		byte[] xorByte = new byte[encodeByte.length];
		int keyIndex = 0, decIndex = 0;
		for (byte encByteI : encodeByte) {
			xorByte[decIndex++] = (byte) (encByteI ^ xorKey[keyIndex]);
			keyIndex++;
			if (keyIndex == xorKey.length)
				keyIndex = 0;
		}
		return xorByte;
	}
}
