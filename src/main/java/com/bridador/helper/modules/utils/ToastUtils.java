/*
 * Shows text for Toast.LENGTH_SHORT through MyToast.makeText; callers choose neither duration nor
 * style.
 */
package com.bridador.helper.modules.utils;

import android.content.Context;
import android.widget.Toast;

import com.bridador.helper.modules.widget.MyToast;

public class ToastUtils {

	/**
	 * 以自定义样式的 MyToast 显示文字
	 */
	public static void toastShow(Context context, String text) {
		MyToast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
