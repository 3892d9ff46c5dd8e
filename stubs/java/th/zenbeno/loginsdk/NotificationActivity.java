// Stand-in for the host game's NotificationActivity (<app package>.NotificationActivity), the game's
// screen that opens pushed content: a video page (type "web") or a room (type "dj"), given as
// "message". It plainly shows what it was given.
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("type") + ": " + getIntent().getStringExtra("message"));
		setContentView(text);
	}
}
