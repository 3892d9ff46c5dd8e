package th.zenbeno.invitefb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keyboard shows or hides: the keyboard takes
 * more than a quarter of the screen's height from the layout.
 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

	public interface Listener {
		void onSoftKeyboardShown(boolean isShowing);
	}

	private Listener listener;
	private boolean bShowing = false;

	public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// For example, on a 1920 px screen a layout offered 1300 px loses 620 px, more than 480,
		// so the keyboard counts as shown. A layout offered 1800 px loses only 120 px, so it
		// counts as hidden.
		boolean bShown = screenHeight - MeasureSpec.getSize(heightMeasureSpec) > screenHeight / 4;
		// Only changes are reported, so repeated measures in the same state stay quiet.
		if (bShown != bShowing && listener != null) {
			bShowing = bShown;
			listener.onSoftKeyboardShown(bShown);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
