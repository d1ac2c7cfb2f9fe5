/*
 * Checks the RIFF/WEBP header bytes and hands decoding to BitmapFactory.
 */
package com.jaldara.image.webP;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * WebP 图片识别和解码
 */
public class WebPFactory {

	/**
	 * RIFF 容器且格式为 WEBP：字节 0-3 为 "RIFF"，8-11 为 "WEBP"
	 */
	public static boolean isWebP(byte[] data) {
		// The length check guards reads up to index 11; bytes 4 to 7 are not examined.
		return data != null && data.length >= 12 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
				&& data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P';
	}

	/**
	 * 由系统的 WebP 解码器解码
	 */
	public static Bitmap decodeImageBytes(byte[] data, BitmapFactory.Options options) {
		// BitmapFactory returns null when the bytes cannot be decoded.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
