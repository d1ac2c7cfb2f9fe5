/*
 * Full-screen translucent dialog with a window animation. Each setContentView overload replaces
 * any layout params with match-parent in both directions, so content always fills the window. The
 * layout-id overload also keeps the inflated view in a field.
 */
package com.bridador.helper.modules.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridador.helper.R;

/**
 * 全屏半透明Dialog，内容view总是铺满整个窗口
 */

public class OperateDialog extends Dialog {

	private View view;
	private Context mContext;

	public OperateDialog(Context context) {
		super(context, R.style.FullScreenTranslucentDialog);
		mContext = context;
		// The animation style is set on the window at construction, so it applies to every show.
		this.getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating without a parent drops the root's own layout params; the match-parent params
		// below take their place.
		view = LayoutInflater.from(mContext).inflate(layoutResID, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		super.setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		super.setContentView(view, params);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// 忽略传入的参数，始终铺满
		ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		super.setContentView(view, params1);
	}

}
