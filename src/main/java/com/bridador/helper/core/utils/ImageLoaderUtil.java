/*
 * Wraps the global ImageLoader singleton. initLoader configures it once with a WebP-capable
 * decoder and default caching, and the display methods hand requests to that same instance, so
 * initLoader must run before any display call.
 */
package com.bridador.helper.core.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bridador.helper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.WebPImageDecoder;

/**
 * 图片加载：Universal Image Loader，解码器支持 webp
 */
public class ImageLoaderUtil {

	/**
	 * WebPImageDecoder 从文件读取 EXIF，所以图片都经过磁盘缓存，以 file:// 地址解码
	 */
	public static void initLoader(Context context) {
		// These defaults apply whenever a call passes no options, as the two-argument displayImage
		// does.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.imageDecoder(new WebPImageDecoder(false))
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static void displayImage(String url, ImageView view, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	/**
	 * The parameter order here is view then url, the reverse of the three-argument overload.
	 */
	public static void displayImage(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view);
	}

	/**
	 * 详情截图：加载中和失败时显示默认矩形图
	 */
	public static DisplayImageOptions getDisplayImageOptionsDetail() {
		// A new options object is built on every call.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.kyx_helper_default_rectangle_bg)
				.showImageOnFail(R.drawable.kyx_helper_default_rectangle_bg).cacheInMemory(true).cacheOnDisk(true).build();
	}
}
