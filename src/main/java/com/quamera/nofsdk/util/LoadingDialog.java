/*
 * Shows a modal progress dialog with an animated spinner and an optional message. show builds,
 * configures and displays it in one call and returns it so the caller can dismiss it later. The
 * spinner animation starts when the window gains focus.
 */
package com.quamera.nofsdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamera.nofsdk.R;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context paramContext, int paramInt) {
		super(paramContext, paramInt);
	}

	public static LoadingDialog show(Context paramContext,
			CharSequence paramCharSequence, boolean paramBoolean,
			DialogInterface.OnCancelListener paramOnCancelListener) {
		LoadingDialog localLoadingDialog = new LoadingDialog(paramContext, R.style.NETSProgressHUD);
		localLoadingDialog.setTitle("");
		localLoadingDialog.setContentView(R.layout.progress_hud);

		// A null or empty message hides the message view, so the spinner sits alone.
		if ((paramCharSequence == null) || (paramCharSequence.length() == 0)) {
			localLoadingDialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			TextView localTextView = (TextView) localLoadingDialog.findViewById(R.id.message);
			localTextView.setText(paramCharSequence);
		}
		localLoadingDialog.setCanceledOnTouchOutside(false);
		// Touches outside never cancel. The back key cancels only when paramBoolean is true, and
		// that cancel calls the listener.
		localLoadingDialog.setCancelable(paramBoolean);
		localLoadingDialog.setOnCancelListener(paramOnCancelListener);
		localLoadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams localLayoutParams = localLoadingDialog
				.getWindow().getAttributes();
		// Dims the content behind the dialog lightly, at 20 percent.
		localLayoutParams.dimAmount = 0.2F;
		localLoadingDialog.getWindow().setAttributes(localLayoutParams);
		localLoadingDialog.show();
		return localLoadingDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean paramBoolean) {
		// Runs on focus gain and focus loss alike, so the animation is started again each time.
		// The spinner's background must be an AnimationDrawable, or the cast throws.
		ImageView localImageView = (ImageView) findViewById(R.id.spinnerImageView);
		AnimationDrawable localAnimationDrawable = (AnimationDrawable) localImageView
				.getBackground();
		localAnimationDrawable.start();
	}

}
