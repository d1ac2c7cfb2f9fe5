/*
 * Full-screen screenshot viewer. It reads a string array of image URLs under "screenshots" and a
 * start position under "index" from the intent extras. It then hands the URLs to a
 * ScreenshotPagerAdapter, which serves as both adapter and page listener, and opens the pager at
 * that position. If the extras or the array are missing, the pager is never set up.
 */
package com.bridador.helper.modules.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.bridador.helper.R;
import com.bridador.helper.modules.base.BaseActivity;

public class KuaiHelperScreenshotActivity extends BaseActivity{
	private ViewPager screenshotPager = null;																				//图片展示pager
	private ScreenshotPagerAdapter screenshotPagerAdapter = null;											//图片展示pager adapter
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inherited setContentView scales the layout and wires the header return controls.
		setContentView(R.layout.kyx_gamedetail_dialog_screenshot);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String[] screenshotsPic = (String[]) bundle.getSerializable("screenshots");
			if (screenshotsPic != null) {
				screenshotPager = (ViewPager) findViewById(R.id.kyx_detail_screenshot_viewpager);
				screenshotPagerAdapter = new ScreenshotPagerAdapter(KuaiHelperScreenshotActivity.this);
				screenshotPagerAdapter.setImgUrls(screenshotsPic);
				screenshotPager.setOnPageChangeListener(screenshotPagerAdapter);
				screenshotPager.setAdapter(screenshotPagerAdapter);
				// One page is kept on each side of the current one, so a neighbour loads before it
				// is swiped in.
				screenshotPager.setOffscreenPageLimit(1);
				// If "index" is absent, getInt returns 0 and the first screenshot is shown.
				screenshotPager.setCurrentItem(bundle.getInt("index"));
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
