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

	public final String getPin() {
		String pin = pinInput.getText().toString();
		return pin;
	}

	public final void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		String title = activity.getResources().getString(R.string.message);
		builder.setTitle(title);
		builder.setMessage(message);
		EmptyClickListener emptyClickListener = new EmptyClickListener(this);
		builder.setNeutralButton(R.string.okB, emptyClickListener);
		builder.show();
	}

	public final void showPinDialog(boolean isPassword, String title, String message,
			DialogInterface.OnClickListener okListener) {
		EditText editText = new EditText(activity);
		pinInput = editText;
		if (isPassword) {
			pinInput.setHint("Password");
			PasswordTransformationMethod passwordTransformation = new PasswordTransformationMethod();
			pinInput.setTransformationMethod(passwordTransformation);
			DigitsKeyListener digitsKeyListener = new DigitsKeyListener(false,
					true);
			pinInput.setKeyListener(digitsKeyListener);
		}
		String okText = activity.getResources().getString(R.string.okB);
		String cancelText = activity.getResources().getString(R.string.cancelB);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		String dialogTitle = title;
		builder.setTitle(dialogTitle);
		String dialogMessage = message;
		builder.setMessage(dialogMessage);
		EditText inputView = pinInput;
		builder.setView(inputView);
		String positiveText = okText;
		DialogInterface.OnClickListener positiveListener = okListener;
		builder.setPositiveButton(positiveText, positiveListener);
		String negativeText = cancelText;
		CancelClickListener cancelClickListener = new CancelClickListener(this);
		builder.setNegativeButton(negativeText, cancelClickListener);
		builder.show();
	}
}
