/*
 * Hands the whole array to BitmapFactory.decodeByteArray, which itself returns null when the bytes
 * are not a decodable image.
 */
package com.android.ticket.web.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具类
 */
public class BitmapUtil {

	/**
	 * 字节数组转Bitmap,空数组返回null
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
