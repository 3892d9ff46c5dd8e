package th.zenbeno.loginsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalPushReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Missing extras arrive as null; any exception thrown while adding the notification is
			// caught and printed.
			addNotificationMessage(context, intent.getStringExtra("title"), intent.getStringExtra("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method has an empty body, so no notification is produced.
	 */
	public void addNotificationMessage(Context mContext, String strTitle, String strMessage){
		
	}

}
