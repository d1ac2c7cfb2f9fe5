/*
 * Base activity that keeps the screen on, reports each resume and pause to UmengStatistics, and
 * scales all content against a 720-pixel design width. Content set by layout id or by view is
 * scaled first and then searched for the shared header return controls, which finish the activity
 * when tapped. The two-argument setContentView scales the view and its params but does not wire
 * the header.
 */
package com.bridador.helper.modules.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridador.helper.R;
import com.bridador.helper.modules.utils.UmengStatistics;
import com.bridador.helper.modules.utils.ViewUtils;

public class BaseActivity extends Activity {

	protected TextView returnText;
	protected ImageView returnImg;
	protected LinearLayout returnLayout;

	protected void initHeadViews() {

		returnText = (TextView) findViewById(R.id.kyx_head_return_text);
		returnImg = (ImageView) findViewById(R.id.kyx_head_return_img);
		returnLayout = (LinearLayout) findViewById(R.id.kyx_head_return_layout);

		// Only the layout is checked; if it exists, the text and image are assumed to exist too.
		if (returnLayout != null) {
			returnText.setOnClickListener(actionHandle);
			returnImg.setOnClickListener(actionHandle);
			returnLayout.setOnClickListener(actionHandle);
		}

	}

	/**
	 * This and the setters below need initHeadViews to have found the header views, or they throw
	 * a NullPointerException.
	 */
	protected void setReturnLayoutVisible(int visibility) {
		returnLayout.setVisibility(visibility);
	}

	protected void setReturnLayoutBackGround(int color) {
		returnLayout.setBackgroundColor(color);
	}

	protected void setHeadReturnTextName(String text) {
		returnText.setText(text);
	}

	protected void setHeadReturnImgBg(int id) {
		returnImg.setImageResource(id);
	}

	/**
	 * Any of the three header ids closes the activity; clicks from other views are ignored.
	 */
	protected View.OnClickListener actionHandle = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.kyx_head_return_layout:
				finish();
				break;
			case R.id.kyx_head_return_img:
				finish();
				break;
			case R.id.kyx_head_return_text:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen stays on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengStatistics.activityOnResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengStatistics.activityOnPause(this);

	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent gives a free-standing view, so it can be scaled before it
		// is attached.
		View v = View.inflate(this, layoutResID, null);
		setContentView(v);
		initHeadViews();
	}

	@Override
	public void setContentView(View view) {
		// The scale is static, so it is measured once per process and shared by every subclass.
		if (scale == 0)
			initScreenScale();

		ViewUtils.relayoutViewHierarchy(view, scale);
		super.setContentView(view);

		initHeadViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (scale == 0)
			initScreenScale();

		// 按屏幕比例调整该view层级中各控件的大小
		ViewUtils.relayoutViewHierarchy(view, scale);
		// 调整自己的width和height
		ViewUtils.scaleLayoutParams(params, scale);
		// 设置调整后的view和其layout参数
		super.setContentView(view, params);
	}

	// 统一UI比例参数
	private static final float UI_DESIGN_WIDTH = 720; // UI设计的手机宽度
	private static float scale = 0;

	private void initScreenScale() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// For example, a 1080-pixel-wide screen gives 1080 / 720 = 1.5, which is also published to
		// ViewUtils for its own sizing.
		scale = metrics.widthPixels / UI_DESIGN_WIDTH;
		ViewUtils.SCALE = scale;
	}
}
