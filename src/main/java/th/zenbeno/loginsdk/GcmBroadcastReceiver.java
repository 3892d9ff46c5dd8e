package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Hands the GCM message to GcmMessageHandler and holds a wake lock until it is done.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName());
		// setComponent points the same intent, extras included, at the service.
		startWakefulService(context, (intent.setComponent(comp)));
		// Reports the broadcast as handled to an ordered sender.
		setResultCode(Activity.RESULT_OK);
	}
}
