/*
 * Pager adapter that makes one ImageView per URL when the pager asks for a page. Each image is
 * loaded asynchronously through ImageLoaderUtil. When the pager drops a page, its drawables are
 * released and the view is removed. It also implements the page-change listener, but every
 * callback is empty. setImgUrls must be called before the pager is given this adapter, because
 * getCount reads the array length.
 */
package com.bridador.helper.modules.detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridador.helper.core.utils.ImageLoaderUtil;
import com.bridador.helper.modules.utils.LogUtil;
import com.bridador.helper.modules.utils.ViewUtils;

import java.util.HashMap;

public class ScreenshotPagerAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener {

	private Context mContext;
	private HashMap<Integer, ImageView> views;
	private String[] imgUrls;

	public ScreenshotPagerAdapter(Context context) {
		this.mContext = context;
		this.views = new HashMap<Integer, ImageView>();
	}

	public void setImgUrls(String[] imgUrls) {
		this.imgUrls = imgUrls;
	}

	@Override
	public int getCount() {
		return imgUrls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity is the only
		// test needed.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		try {
			// Failures while releasing a page are printed and swallowed, so one bad page cannot
			// crash paging.
			ImageView view = (ImageView) object;
			ViewUtils.unbindDrawables(view);
			((ViewPager) container).removeView(view);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The position is used directly as an index into the URL array, which getCount bounds.
		String url = imgUrls[position];

		ImageView img = new ImageView(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		img.setLayoutParams(params);
		((ViewPager) container).addView(img, 0);
		// Logs the URL of each page being loaded.
		LogUtil.d("\u5168\u5c4f\u6e38\u620f\u622a\u56fe\uff1a" + url);
		ImageLoaderUtil.displayImage(url, img,
				ImageLoaderUtil.getDisplayImageOptionsDetail());
		return img;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Page selection needs no action here.
	 */
	@Override
	public void onPageSelected(int position) {

	}

}
