/*
 * Turns a broadcast that carries "title" and "message" extras into a notification that opens the
 * app's launch activity when tapped. Any exception thrown while building or posting it is caught
 * in onReceive and only printed.
 */
package th.zenbeno.loginsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class LocalPushReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			addNotificationMessage(context, intent.getStringExtra("title"), intent.getStringExtra("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the scheduled notification; tapping it opens the app.
	 */
	public void addNotificationMessage(Context mContext, String strTitle, String strMessage){
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// getLaunchIntentForPackage gives the activity the launcher would start, and that becomes
		// the tap target.
		Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, launchIntent, 0);

		Notification notification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.img_mlive_push)
				.setAutoCancel(true)
				.setContentIntent(pIntent)
				.setTicker(strTitle + ": " + strMessage)
				.setContentText(strMessage)
				.setContentTitle(strTitle).build();
		// Defaults are set on the built notification, adding the system sound, vibration and
		// lights.
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

		// RANDOM NOTIFICATION ID
		mNotificationManager.notify(Integer.parseInt(Consts.getRandomString(8, Consts.RANDOM_CODE)), notification);
	}

}
