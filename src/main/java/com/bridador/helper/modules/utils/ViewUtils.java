/*
 * Scales views drawn for a 720-pixel-wide design to the real screen. relayoutViewHierarchy walks a
 * view tree and scales text size, padding, size and margins by one factor, while getScaleSize and
 * dip2px convert single values. unbindDrawables is separate: it detaches images and children
 * before a tree is dropped.
 */
package com.bridador.helper.modules.utils;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 界面按 720 像素宽的设计稿绘制，这里按屏幕宽度等比缩放尺寸、边距、内边距和字号
 */
public class ViewUtils {

	/**
	 * 屏幕宽度 / 720，由 BaseActivity 第一次设置界面时算出
	 */
	public static float SCALE = 1;

	private static final float UI_DESIGN_WIDTH = 720;

	/**
	 * Each call multiplies the current values, so running it twice on one tree applies the factor
	 * twice.
	 */
	public static void relayoutViewHierarchy(View view, float scale) {
		if (view == null) {
			return;
		}
		scaleView(view, scale);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				relayoutViewHierarchy(group.getChildAt(i), scale);
			}
		}
	}

	private static void scaleView(View view, float scale) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// getTextSize is in pixels, so the result is also set in pixels: 30 px at scale 1.5
			// becomes 45 px.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
		}
		// The cast truncates, so 5 px at scale 1.5 gives 7, not 8.
		view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
				(int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
		scaleLayoutParams(view.getLayoutParams(), scale);
	}

	/**
	 * 宽高为具体数值时按比例缩放，MATCH_PARENT / WRAP_CONTENT 不变；边距同样缩放
	 */
	public static void scaleLayoutParams(ViewGroup.LayoutParams params, float scale) {
		if (params == null) {
			return;
		}
		// The > 0 test leaves MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 unchanged.
		if (params.width > 0) {
			params.width = (int) (params.width * scale);
		}
		if (params.height > 0) {
			params.height = (int) (params.height * scale);
		}
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
			margin.leftMargin = (int) (margin.leftMargin * scale);
			margin.topMargin = (int) (margin.topMargin * scale);
			margin.rightMargin = (int) (margin.rightMargin * scale);
			margin.bottomMargin = (int) (margin.bottomMargin * scale);
		}
	}

	/**
	 * 设计稿上的尺寸换算为当前屏幕的像素
	 */
	public static int getScaleSize(int size, Activity activity) {
		// Multiplies before dividing, in float, so 100 on a 1080-pixel-wide screen gives 150.
		return (int) (size * activity.getResources().getDisplayMetrics().widthPixels / UI_DESIGN_WIDTH);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 释放 view 层级中的图片，便于回收
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			// Clearing the callback stops the drawable referring back to the view.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			// AdapterView does not support removeAllViews and throws, so its children are only
			// unbound.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
