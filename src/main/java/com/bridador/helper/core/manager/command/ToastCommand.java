/*
 * Runnable that shows its text as a long-duration MyToast in the given context, both fixed at
 * construction.
 */
package com.bridador.helper.core.manager.command;

import android.content.Context;
import android.widget.Toast;

import com.bridador.helper.modules.widget.MyToast;

public class ToastCommand implements Runnable {

	private String text;
	private Context context;

	public ToastCommand(Context context, String text) {
		this.text = text;
		this.context = context;
	}

	public void run() {
		MyToast.makeMyToast(context, text, Toast.LENGTH_LONG).show();
	}

}
