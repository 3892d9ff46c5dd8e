package th.zenbeno.invitefb;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	static Context context;
	static double dist;

	/**
	 * Copies in 1024-byte chunks until read returns -1; a read or write error reaches the caller,
	 * and neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			while (true) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1) {
					break;
				}
				os.write(bytes, 0, count);
			}
		} catch (IOException ex) {
			throw ex;
		}
	}

	public static void hidenKeyboard(Context con, EditText et) {
		// Keeps the application context of the last context passed in a static field.
		context = con.getApplicationContext();
		InputMethodManager imm = (InputMethodManager) con
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public static void showKeyboard(Context con, EditText et) {
		context = con.getApplicationContext();
		InputMethodManager imm = (InputMethodManager) con
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks the system to show the keyboard only when it was not opened
		// explicitly by the user.
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

}
