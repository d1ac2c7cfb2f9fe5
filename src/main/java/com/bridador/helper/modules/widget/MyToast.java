/*
 * Shows toasts with a custom inflated layout through one shared static instance. makeText and
 * makeMyToast build that instance on the first call, using the first context. Later calls only
 * overwrite the static text and duration, and show() copies both into the shared view before
 * displaying it.
 */
package com.bridador.helper.modules.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridador.helper.R;
import com.bridador.helper.modules.utils.ViewUtils;

public class MyToast extends Toast {
	private static CharSequence mText;
	private static int mDuration;
	
	private static MyToast result;
	
	private TextView message;
	private View toastRoot;
	
	public static Toast makeText(Context context, CharSequence text, int duration) {
		return makeMyToast(context, text, duration);
	}
	
	public MyToast(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated once per instance, and because the instance is reused, every
		// toast shares this one view.
		toastRoot = layoutInflater.inflate(R.layout.toast_layout, null);
		message = (TextView) toastRoot.findViewById(R.id.message);
		// Scales the inflated views by ViewUtils.SCALE once, when the view is built.
		ViewUtils.relayoutViewHierarchy(toastRoot, ViewUtils.SCALE);
	}
	
	@Override
	public void show() {
		message.setText(mText);
		
		result.setDuration(mDuration);
		result.setView(toastRoot);
		super.show();
	}
	
	public static MyToast makeMyToast(Context context, CharSequence text, int duration) {
		// Only the first call creates the toast, so any later context argument is not used.
		if (result == null) {
			result = new MyToast(context);
		}
		
		mText = text;
		mDuration = duration;
		
		return result;
	}
	
	@Override
	public void setText(CharSequence s) {
		// Stores the text for the next show() instead of setting it on the view at once.
		mText = s;
	}
	
}
