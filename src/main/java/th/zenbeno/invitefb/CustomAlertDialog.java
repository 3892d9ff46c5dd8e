/*
 * Shows a one-button message dialog in the login SDK's AppTheme, with the message text centred.
 */
package th.zenbeno.invitefb;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.TextView;

import th.zenbeno.loginsdk.R;

/**
 * A message dialog with one button that closes it.
 */
public class CustomAlertDialog {

	public void customAlertDialog(Context context, String strMessage, String strOkButton) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
		builder.setMessage(strMessage);
		builder.setPositiveButton(strOkButton, null);
		// The message view exists only after show() builds the dialog, so the styling follows it.
		// The null listener makes the button simply dismiss the dialog.
		AlertDialog alert = builder.show();
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		// The minimum height is in pixels, not dp.
		messageText.setMinHeight(120);
	}
}
