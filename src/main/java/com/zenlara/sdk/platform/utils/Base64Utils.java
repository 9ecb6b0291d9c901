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
		return Base64Utils.xor(decodeString.getBytes("utf-8"), xorKey);
	}

	public static byte[] encode(String encodeString) throws UnsupportedEncodingException {
		String xorKey = genKey();
		return xor(encodeString.getBytes("UTF-8"), xorKey);
	}

	public static String genKey() {
		StringBuilder keyString = new StringBuilder(5);
		Random random = new Random();
		for (int i = 0; i < keyString.capacity(); i++) {// 随机生成5位的key
			keyString.append(keyChars.charAt(random.nextInt(keyChars.length())));
		}
		AdLog.i(TAG, keyString.toString());
		return keyString.toString();
	}

	public static String myDecode(String decodeString) throws UnsupportedEncodingException {
		String xorKey = decodeString.substring(0, 5);
		byte[] encodeByte = Base64.decode(decodeString.substring(5), Base64.DEFAULT);

		return new String(xor(encodeByte, xorKey));
	}

	public static String myEncode(String encodeString, String xorKey) throws UnsupportedEncodingException {
		byte[] xor = xor(encodeString.getBytes("UTF-8"), xorKey);
		return xorKey + Base64.encodeToString(xor, Base64.DEFAULT);
	}

	public static byte[] xor(byte[] encodeByte, String key) throws UnsupportedEncodingException {
		byte[] xorKey = key.getBytes("UTF-8");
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
