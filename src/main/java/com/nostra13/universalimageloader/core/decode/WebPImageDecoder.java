/*
 * Decodes images for the image loader, adding WebP support through WebPFactory. decode reads the
 * whole stream into a byte array, reads bounds and EXIF orientation, and builds decoding options.
 * It then decodes the bytes as WebP when WebPFactory recognises them, and with BitmapFactory
 * otherwise. A null result falls back to the base decoder's stream decode, and a good result gets
 * exact scaling and orientation.
 */
package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.jaldara.image.webP.WebPFactory;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Description:扩展加载webp格式的图片
 * 
 */
public class WebPImageDecoder extends BaseImageDecoder {
	
	/**
	 * Format strings for L.e, with %s filled by "true"/"false" or the image key.
	 */
	protected static final String IS_WEBP = "Image is webp ?  [%s]";
	protected static final String ERROR_CANT_DECODE_BYTES = "Bytes can't be decoded [%s]";
	
	public WebPImageDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}
	
	@Override
	public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
		
		// The stream is fully read and closed inside streamToBytes before any decoding starts.
		InputStream imageStream = getImageStream(decodingInfo);

		byte[] data = streamToBytes(imageStream);
		ImageFileInfo imageInfo = defineImageSizeAndRotation(data, decodingInfo.getImageUri());
		BitmapFactory.Options decodingOptions = prepareDecodingOptions(imageInfo.imageSize, decodingInfo);
		
		Log.d("dbg", "修改 WebPImageDecoder inPreferredConfig = " + decodingOptions.inPreferredConfig);
		
		Bitmap decodedBitmap = decodeBytes(data, decodingOptions);
		
		if (decodedBitmap == null) {
			if (loggingEnabled) {
				L.e(ERROR_CANT_DECODE_BYTES, decodingInfo.getImageKey());
			}
			
			// 字节解码失败时再次走父类的方法
			decodedBitmap = super.decode(decodingInfo);
		} else {
			
			// Rotation and flip come from EXIF read by URI, not from the decoded bytes.
			decodedBitmap = considerExactScaleAndOrientatiton(decodedBitmap, decodingInfo, imageInfo.exif.rotation, imageInfo.exif.flipHorizontal);
		}
		return decodedBitmap;
	}
	
	// 按字节数组读取图片尺寸和方向
	protected ImageFileInfo defineImageSizeAndRotation(byte[] maybeWebP, String imageUri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, BitmapFactory only fills outWidth and outHeight and returns
		// no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(maybeWebP, 0, maybeWebP.length, options);
		
		ExifInfo exif;
		// Reads EXIF only on ECLAIR and later, and otherwise uses the ExifInfo defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			exif = defineExifOrientation(imageUri);
		} else {
			exif = new ExifInfo();
		}
		return new ImageFileInfo(new ImageSize(options.outWidth, options.outHeight, exif.rotation), exif);
	}
	
	protected Bitmap decodeBytes(byte[] maybeWebP, BitmapFactory.Options opts) {
		Bitmap webPBitmap = null;
		
		boolean isWebP = WebPFactory.isWebP(maybeWebP);
		Log.d("dbg", "isWebP = " + isWebP + " , loggingEnabled = " + loggingEnabled);
		// WebP bytes go to WebPFactory, and any other format goes to BitmapFactory with the same
		// options, so sampling applies either way.
		if (isWebP) {
			if (loggingEnabled) {
				L.e(IS_WEBP, String.valueOf(true));
			}
			webPBitmap = WebPFactory.decodeImageBytes(maybeWebP, opts);
		} else {
			if (loggingEnabled) {
				L.e(IS_WEBP, String.valueOf(false));
				
			}
			
			webPBitmap = BitmapFactory.decodeByteArray(maybeWebP, 0, maybeWebP.length, opts);
		}
		if (webPBitmap != null) {
			
			Log.d("dbg", "WebPImageDecoder --> decodeBytes inPreferredConfig = " + opts.inPreferredConfig + " , bitmap=" + webPBitmap);
			// Logs the bitmap's byte size as row bytes times height, for example 400 bytes per row
			// times 300 rows is 120000.
			int nSizeBitmap = webPBitmap.getRowBytes() * webPBitmap.getHeight();
			Log.d("dbg", "WebPImageDecoder bitmap 大小 = " + nSizeBitmap);
		}
		return webPBitmap;
	}
	
	protected Bitmap decodeWebP(byte[] maybeWebP, BitmapFactory.Options opts) {
		Bitmap webPBitmap = null;
		
		boolean isWebP = WebPFactory.isWebP(maybeWebP);
		// Returns null for non-WebP data, since no BitmapFactory path exists here.
		if (isWebP) {
			if (loggingEnabled) {
				L.e(IS_WEBP, String.valueOf(true));
			}
			webPBitmap = WebPFactory.decodeImageBytes(maybeWebP, opts);
		} else {
			if (loggingEnabled) {
				L.e(IS_WEBP, String.valueOf(false));
			}
		}
		
		return webPBitmap;
	}
	
	private byte[] streamToBytes(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		try {
			IoUtils.copyStream(is, os, null);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			IoUtils.closeSilently(is);
		}
		
		// If copying fails, the error goes to the caller; an empty stream gives an empty array.
		return os.toByteArray();
	}
}
