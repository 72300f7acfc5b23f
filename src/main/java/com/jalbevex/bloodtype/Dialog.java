package com.jalbevex.bloodtype;

import android.content.Context;
import android.widget.Toast;

/**
 * Two-button question and one-button message dialogs whose buttons fire positiveEvent and
 * negativeEvent, built by AlertDialogHelper, and short messages shown as a Toast.
 */
public class Dialog {
	private Context context;
	public EventHolder positiveEvent;
	public EventHolder negativeEvent;

	public Dialog(Context context) {
		this.context = context;
	}

	/**
	 * As in AlertDialogHelper, cancelable true means the dialog closes only through a button.
	 */
	public void showDialog(boolean cancelable, int icon, String title, String message, String positiveText, String negativeText) {
		AlertDialogHelper dialog = new AlertDialogHelper(context);
		// The events are read now: one assigned after showDialog is not fired.
		dialog.positiveCallback = forward(positiveEvent);
		dialog.negativeCallback = forward(negativeEvent);
		dialog.showDialog(cancelable, icon, title, message, positiveText, negativeText, null, null, null, null);
	}

	public void showMessage(boolean cancelable, String title, String message, String buttonText) {
		// No negative text gives a single button and icon 0.
		showDialog(cancelable, 0, title, message, buttonText, null);
	}

	public void showMessage(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	private static AppUtils.ListenerHolder forward(final EventHolder event) {
		AppUtils.ListenerHolder holder = new AppUtils.ListenerHolder();
		holder.listener = new AppUtils.TouchListener() {
			@Override
			public void onTouchEvent(AppUtils.CallbackResult<Object> args) {
				// A button whose event is null does nothing beyond what the dialog does itself.
				if (event != null) event.fire();
			}
		};
		return holder;
	}
}
