/*
 * Builds alert dialogs for the activity it wraps: a message box with a do-nothing OK button, and a
 * text-entry dialog. The entry dialog keeps its field so getPin can read it once the caller's OK
 * listener fires.
 */
package com.cg.ccid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.cg.androidccidreader.R;

public final class DialogHelper {
	Activity activity;
	private EditText pinInput;

	public DialogHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Reads the field from the most recent showPinDialog call; before any such call pinInput is
	 * null.
	 */
	public final String getPin() {
		return pinInput.getText().toString();
	}

	public final void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setTitle(activity.getResources().getString(R.string.message));
		builder.setMessage(message);
		builder.setNeutralButton(R.string.okB, new EmptyClickListener(this));
		builder.show();
	}

	public final void showPinDialog(boolean isPassword, String title, String message,
			DialogInterface.OnClickListener okListener) {
		// A fresh field for each dialog replaces the previous one.
		pinInput = new EditText(activity);
		if (isPassword) {
			pinInput.setHint("Password");
			pinInput.setTransformationMethod(new PasswordTransformationMethod());
			// No sign and decimal allowed, so only digits and a decimal point can be typed.
			pinInput.setKeyListener(new DigitsKeyListener(false, true));
		}
		String okText = activity.getResources().getString(R.string.okB);
		String cancelText = activity.getResources().getString(R.string.cancelB);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setView(pinInput);
		builder.setPositiveButton(okText, okListener);
		builder.setNegativeButton(cancelText, new CancelClickListener(this));
		builder.show();
	}
}
