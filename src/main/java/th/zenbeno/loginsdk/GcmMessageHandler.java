/*
 * Turns incoming push intents into system notifications. Each intent is handled on the service's
 * worker thread: its type, text, image, link, room id and sound extras go into instance fields,
 * and the type then picks one notification path. "msg" posts a plain notification that brings the
 * app's launch screen forward. "vdo" and "dj" post notifications whose tap opens a video or room
 * screen. "img" starts a background download whose result, on the main thread, posts either an
 * expanded image notification or the plain one. The text-only paths share genNotification, which
 * picks a builder by platform level and sound mode, and each posted notification gets a random
 * numeric id.
 */
package th.zenbeno.loginsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * As an IntentService, push intents are handled one after another on a single worker thread, so
 * the fields below always describe the push currently being handled.
 */
@SuppressLint("NewApi")
public class GcmMessageHandler extends IntentService {

    private Handler handler;
    Activity mActivity;
    /**
     * These push fields are overwritten by every onHandleIntent call. The image download copies
     * message and link when it is constructed, so a later push cannot change what a pending
     * download shows.
     */
    String strMessage = "";
    String strType = "";
    String strImageUrl = "";
    String strContentUrl = "";
    String strRoomID = "";
    String strSound = "";
    /**
     * Compared against the "type" extra. A missing type defaults to "", which matches none of
     * these, so such a push posts nothing.
     */
    final String TYPE_MESSAGE = "msg";
    final String TYPE_IMAGE = "img";
    final String TYPE_VDO = "vdo";
    final String TYPE_DJ = "dj";
    ChkInternet chkInternet;
    /**
     * Read by genNotification and addNotificationImage: true adds DEFAULT_SOUND, while false hands
     * uriSound to the builder instead, and uriSound is null in this class.
     */
    boolean bDefaultSound = true;
    Uri uriSound = null;
    /**
     * Stays 0 until onHandleIntent sets it, which happens before any builder below reads it.
     */
    int intIcon = 0;
    CallDownloadImageBitmap callDownloadImageBitmap = null;
    /**
     * The service itself, so helper methods and the download task can reach system services and
     * resources without taking a context argument.
     */
    Context mContext;

    public GcmMessageHandler() {
        super("GcmMessageHandler");
        // Holding "this" in the constructor is fine, but its Context calls only work after the
        // framework attaches the base context, which happens before onCreate and onHandleIntent
        // run.
        mContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs on the main thread, so this Handler is bound to the main
        // looper rather than the worker thread.
        handler = new Handler();
    }

    /**
     * Every diagnostic string in the class goes through this empty method, so nothing is printed,
     * although the argument strings are still built.
     */
    public void Log(String strMessage) {

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Assumes the intent carries extras; a null bundle would make extras.toString() below
        // throw before any notification is built.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this);
        Log("EXTRAS MESSAGE: " + extras.toString());

        // Type and sound get "" defaults so the equals calls below cannot throw; msg, img, web and
        // rid come back null when absent.
        strType = extras.getString("type", "");
        strMessage = extras.getString("msg");
        strImageUrl = extras.getString("img");
        strContentUrl = extras.getString("web");
        strRoomID = extras.getString("rid");
        strSound = extras.getString("sound", "");

        Log("NOTIFICATION MESSAGE");
        Log("NOTIFICATION TIME: " + extras.getString("datetime"));
        Log("TYPE: " + strType + "\nMESSAGE: " + strMessage
                + "\nIMAGE: " + strImageUrl + "\nWEB: " + strContentUrl
                + "\nROOM ID: " + strRoomID + "\nSOUND: " + strSound);
        Log("END-------------------");

        intIcon = R.drawable.img_mlive_push;

        // Custom push sounds are not used; every push plays the default sound
        if (strSound.equals("default")) {
            bDefaultSound = true;
        } else {
            bDefaultSound = true;
        }

        /*
         * MESSAGE: plain text notification
         * IMAGE: download the image and show it in the notification
         * VDO: YouTube or internal video
         * DJ: open a room
         */
        if (strType.equals(TYPE_MESSAGE)) {
            addNotificationMessage(strMessage, bDefaultSound);
        } else if (strType.equals(TYPE_IMAGE)) {
            // The notification is posted later from onPostExecute, usually after this method has
            // returned and the wake lock has been released.
            callDownloadImageBitmap = new CallDownloadImageBitmap(strImageUrl);
            callDownloadImageBitmap.execute();
        } else if (strType.equals(TYPE_VDO)) {
            // The "img" extra doubles as the video address for video pushes; the "web" extra is
            // not used on this path.
            addNotificationVdo(mContext, strMessage, strImageUrl, bDefaultSound);
        } else if (strType.equals(TYPE_DJ)) {
            addNotificationDJ(mContext, strMessage, strRoomID, bDefaultSound);
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Opens the app's own launch activity, with REORDER_TO_FRONT bringing an existing instance
     * forward instead of stacking a new one. Any exception, such as a package with no launch
     * intent or an id that fails parseInt, is printed and the push is dropped.
     */
    public void addNotificationMessage(String strTitle, boolean bDefaultSound) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            final Intent msg = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
            msg.setAction(Intent.ACTION_MAIN);
            msg.addCategory(Intent.CATEGORY_LAUNCHER);
            msg.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 0 and no flags, so every plain notification shares one PendingIntent.
            // This is harmless here, because the launch intent carries no per-push data.
            PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, msg, 0);

            Notification notification = null;
            notification = genNotification(mContext, notification, pIntent, strTitle, bDefaultSound);

            // RANDOM NOTIFICATION ID
            int intNotificationId = Integer.parseInt(Consts.getRandomString(8, Consts.RANDOM_CODE));
            Log("PUSH ID: " + intNotificationId);
            // Posting under an id that is already showing replaces that notification rather than
            // adding another, so random ids keep earlier pushes visible unless two ids happen to
            // match.
            mNotificationManager.notify(intNotificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the download task once a bitmap exists. The mContext parameter shadows the
     * field. The image appears only in the expanded view; the collapsed notification shows the
     * title and message text.
     */
    public void addNotificationImage(Context mContext, String strTitle, Bitmap bitmap, String strContentUrl, boolean bDefaultSound) {
        Notification notification = null;
        try {
            AppPreferences appPrefs = new AppPreferences(mContext);
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(mContext, PushContentActivity.class);
            notificationIntent.removeExtra("web_type");
            notificationIntent.removeExtra("url");
            notificationIntent.removeExtra("message");
            notificationIntent.putExtra("web_type", "web_push");
            notificationIntent.putExtra("url", strContentUrl);
            notificationIntent.putExtra("message", strTitle);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // RANDOM NOTIFICATION ID, also the request code, so each notification keeps its own
            // url and message extras.
            int intNotificationId = Integer.parseInt(Consts.getRandomString(8, Consts.RANDOM_CODE));
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, intNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The bitmap travels inside the RemoteViews when the notification is posted, so the
            // size of the downloaded image directly sets the size of what is sent to the system.
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            contentView.setImageViewBitmap(R.id.mIvImage, bitmap);

            if (bDefaultSound) {
                notification = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(intIcon, 0)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setContentText(strTitle)
                        .setTicker(appPrefs.getNotificationName() + ": " + strTitle)
                        .setContentTitle(appPrefs.getNotificationName()).build();
                // Assigned after build, so these defaults replace whatever defaults the builder
                // set.
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            } else {
                notification = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(intIcon, 0)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setContentText(strTitle)
                        .setTicker(appPrefs.getNotificationName() + ": " + strTitle)
                        .setSound(uriSound)
                        .setContentTitle(appPrefs.getNotificationName()).build();
                // The sound comes only from setSound(uriSound) here, so DEFAULT_SOUND is left out
                // on purpose.
                notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
            }
            // bigContentView is the layout shown when the notification is expanded.
            notification.bigContentView = contentView;
            // A plain assignment rather than OR, so any flag the builder set is dropped and only
            // auto-cancel remains.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            Log("PUSH ID: " + intNotificationId);
            mNotificationManager.notify(intNotificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The check is case-sensitive. For example, an address containing "youtube" opens
     * NotificationActivity with type "web", while an address containing only "YouTube" goes to
     * StreamVdoActivity. A null address throws inside the try and nothing is posted.
     */
    public void addNotificationVdo(Context mContext, String strTitle, String strVdoUrl, boolean bDefaultSound) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mIntent = null;
            if (strVdoUrl.contains("youtube")) {
                // The class name is built from the runtime package name, so this works only when
                // NotificationActivity sits in a Java package equal to the app's package name;
                // otherwise ClassNotFoundException drops the notification.
                mIntent = new Intent(mContext, Class.forName(mContext.getPackageName() + ".NotificationActivity"));
                mIntent.removeExtra("type");
                mIntent.removeExtra("message");
                mIntent.putExtra("type", "web");
                mIntent.putExtra("message", strVdoUrl);
                // CLEAR_TOP finishes activities above an existing NotificationActivity, so that
                // instance receives the new extras instead of a copy being stacked.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                mIntent = new Intent(mContext, StreamVdoActivity.class);
                mIntent.putExtra("url", strVdoUrl);
            }

            // RANDOM NOTIFICATION ID, also the request code, so a tap on an older notification
            // still opens its own video.
            int intNotificationId = Integer.parseInt(Consts.getRandomString(8, Consts.RANDOM_CODE));
            // CANCEL_CURRENT matters only when a request code repeats: the older matching
            // PendingIntent is cancelled, and the older notification's tap stops working.
            PendingIntent pIntent = PendingIntent.getActivity(mContext, intNotificationId, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notification = null;
            notification = genNotification(mContext, notification, pIntent, strTitle, bDefaultSound);

            Log("PUSH ID: " + intNotificationId);
            mNotificationManager.notify(intNotificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any reported task's base activity has this app's package name. The
     * names are compared case-insensitively, and an empty task list gives false.
     */
    @SuppressLint("NewApi")
    public boolean isRunning(Context ctx) {
        boolean bIsUp = false;
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many tasks as the system is willing to report; newer
        // platforms restrict this list to the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            Log("TASK: " + task.baseActivity.getPackageName());
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                bIsUp = true;
                break;
            }
        }

        return bIsUp;
    }

    /**
     * Same route as the YouTube branch of addNotificationVdo, except that type "dj" carries the
     * room id as the message. FLAG_UPDATE_CURRENT refreshes the extras if a request code repeats.
     */
    public void addNotificationDJ(Context mContext, String strTitle, String strRoomId, boolean bDefaultSound) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mIntent = null;

            mIntent = new Intent(mContext, Class.forName(mContext.getPackageName() + ".NotificationActivity"));
            mIntent.removeExtra("type");
            mIntent.removeExtra("message");
            mIntent.putExtra("type", "dj");
            mIntent.putExtra("message", strRoomId);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // RANDOM NOTIFICATION ID, also the request code, so each notification keeps its own
            // room id.
            int intNotificationId = Integer.parseInt(Consts.getRandomString(8, Consts.RANDOM_CODE));
            PendingIntent pIntent = PendingIntent.getActivity(mContext, intNotificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = null;
            notification = genNotification(mContext, notification, pIntent, strTitle, bDefaultSound);

            Log("PUSH ID: " + intNotificationId);
            mNotificationManager.notify(intNotificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The incoming notification argument is overwritten and never read. The title is the app's
     * notification name from AppPreferences, and strTitle is the text. For example, on API 19 with
     * bDefaultSound true, the middle branch builds a BigTextStyle notification, then sound,
     * vibrate and lights are added as defaults.
     */
    @SuppressLint("NewApi")
    public Notification genNotification(Context mContext, Notification notification, PendingIntent pIntent, String strTitle, boolean bDefaultSound) {
        AppPreferences appPrefs = new AppPreferences(mContext);
        if (bDefaultSound) {
            // Lollipop and later also get high priority. From Jelly Bean on, BigTextStyle lets
            // long messages expand past one line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification = new Notification.Builder(mContext)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setSmallIcon(intIcon, 0)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setTicker(appPrefs.getNotificationName() + ": " + strTitle)
                        .setContentText(strTitle)
                        .setContentTitle(appPrefs.getNotificationName())
                        .setStyle(new Notification.BigTextStyle().bigText(strTitle))
                        .build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = new Notification.Builder(mContext)
                        .setSmallIcon(intIcon, 0)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setTicker(appPrefs.getNotificationName() + ": " + strTitle)
                        .setContentText(strTitle)
                        .setContentTitle(appPrefs.getNotificationName())
                        .setStyle(new Notification.BigTextStyle().bigText(strTitle)).build();
            } else {
                notification = new Notification.Builder(mContext)
                        .setSmallIcon(intIcon, 0)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setTicker(appPrefs.getNotificationName() + ": " + strTitle)
                        .setContentText(strTitle)
                        .setContentTitle(appPrefs.getNotificationName()).build();
            }
            // Assigned after build, so these defaults are exactly the three listed, whatever the
            // builder set.
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification = new Notification.Builder(mContext)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setSmallIcon(intIcon, 0)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setTicker(appPrefs.getNotificationName() + ": " + strTitle)
                        .setContentText(strTitle)
                        .setSound(uriSound)
                        .setContentTitle(appPrefs.getNotificationName())
                        .setStyle(new Notification.BigTextStyle().bigText(strTitle)).build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = new Notification.Builder(mContext)
                        .setSmallIcon(intIcon, 0)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setTicker(appPrefs.getNotificationName() + ": " + strTitle)
                        .setContentText(strTitle)
                        .setSound(uriSound)
                        .setContentTitle(appPrefs.getNotificationName())
                        .setStyle(new Notification.BigTextStyle().bigText(strTitle)).build();
            } else {
                notification = new Notification.Builder(mContext)
                        .setSmallIcon(intIcon, 0)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setTicker(appPrefs.getNotificationName() + ": " + strTitle)
                        .setContentText(strTitle)
                        .setSound(uriSound)
                        .setContentTitle(appPrefs.getNotificationName()).build();
            }
            notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        }
        // Replaces all builder-set flags with auto-cancel alone, so a tap dismisses the
        // notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * Decodes in two passes: bounds only, then a power-of-two sample. It then stretches the result
     * to the screen width while keeping the aspect ratio. A missing file or an I/O error returns
     * null.
     */
    private Bitmap getImageOnSDCard(File f) {
        Bitmap sunginImageSD = null;
        try {
            BitmapFactory.Options bOptions = new BitmapFactory.Options();
            bOptions.inJustDecodeBounds = true;

            FileInputStream mFis1 = new FileInputStream(f);
            BitmapFactory.decodeStream(mFis1, null, bOptions);
            mFis1.close();

            Log("BEFORE IMAGE SIZE: Width = " + bOptions.outWidth + " Height = " + bOptions.outHeight);
            int width_tmp = bOptions.outWidth, height_tmp = bOptions.outHeight;
            // Doubles the scale while both halved sides stay at least 100. For 1600x1200: 800x600
            // gives scale 2, 400x300 gives 4, 200x150 gives 8, and then 100x75 fails because 75 <
            // 100, so the scale is 8.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < 100 || height_tmp / 2 < 100) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options bOptions2 = new BitmapFactory.Options();
            bOptions2.inSampleSize = scale;

            FileInputStream mFis2 = new FileInputStream(f);
            // With inSampleSize 8 the decoder reads about one pixel in eight along each side, so
            // the 1600x1200 example decodes near 200x150.
            sunginImageSD = BitmapFactory.decodeStream(mFis2, null, bOptions2);

            // CALCULATE PROPORTIONAL SIZE
            int iSizeImageWidth = mContext.getResources().getDisplayMetrics().widthPixels;

            double iSizeImageWidthTmp = sunginImageSD.getWidth();
            double iSizeImageHeightTmp = sunginImageSD.getHeight();

            // Width divided by decoded width is a double division, and multiplying then dividing
            // by 100 leaves it unchanged. On a 1080-pixel-wide screen, 1080/200*150 gives a height
            // of 810.
            iSizeImageHeightTmp = ((iSizeImageWidth / iSizeImageWidthTmp) * 100 / 100) * iSizeImageHeightTmp;
            Log("CALCULAT IMAGE SIZE: Width = " + iSizeImageWidth + " Height = " + (int) iSizeImageHeightTmp);
            // Filtering is off, so scaling uses nearest-neighbour sampling.
            sunginImageSD = Bitmap.createScaledBitmap(sunginImageSD, iSizeImageWidth, (int) iSizeImageHeightTmp, false);

            mFis2.close();
            Log("AFTER IMAGE SIZE: Width = " + sunginImageSD.getWidth() + " Height = " + sunginImageSD.getHeight());
        } catch (FileNotFoundException e) {
            sunginImageSD = null;
            e.printStackTrace();
        } catch (IOException e) {
            sunginImageSD = null;
            e.printStackTrace();
        }

        return sunginImageSD;
    }

    /**
     * As an inner class it reads the service's mContext and bDefaultSound and calls its
     * notification methods. doInBackground runs on a background thread, and onPostExecute runs on
     * the main thread.
     */
    public class CallDownloadImageBitmap extends AsyncTask<String, Void, Boolean> {
        /**
         * The simple class name, used as a prefix in this task's log strings.
         */
        private final String TAG = this.getClass().getSimpleName();
        String strImageUrl = "";
        // The push's own message and link, taken when the download is created.
        String strMessage = GcmMessageHandler.this.strMessage;
        String strContentUrl = GcmMessageHandler.this.strContentUrl;
        Bitmap bitmap = null;
        /**
         * Loop guard; every path through the loop body clears it, so the download is tried at most
         * once.
         */
        boolean bRunning = true;
        /**
         * Result flag returned from doInBackground; it starts false, so a skipped loop reports
         * failure.
         */
        boolean bProgressStatus = false;

        public CallDownloadImageBitmap(String strImageUrl) {
            this.strImageUrl = strImageUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bProgressStatus = false;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // If the task is already cancelled, the body never runs and false is returned.
                while (bRunning == true && isCancelled() == false) {
                    try {
                        Log("DOWNLOAD IMAGE: " + strImageUrl);
                        URL url = new URL(strImageUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode, which counts as
                        // a failed download.
                        bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                        bProgressStatus = bitmap != null;
                        bRunning = false;
                    } catch (IOException io) {
                        io.printStackTrace();
                        bProgressStatus = false;
                        bRunning = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        bProgressStatus = false;
                        bRunning = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bRunning = false;
            }
            // True only when the connection and decode finished without throwing and gave a
            // bitmap; onPostExecute uses this to choose between the image and plain notifications.
            return bProgressStatus;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    // Message and link are the copies taken at construction, but bDefaultSound and
                    // mContext are read from the service now.
                    addNotificationImage(mContext, strMessage, bitmap, strContentUrl, bDefaultSound);
                } else {
                    Log(TAG + " Download failed: " + strImageUrl);
                    // A failed download still posts the push text, through the plain launcher
                    // notification.
                    addNotificationMessage(strMessage, bDefaultSound);
                }
            } catch (Exception e) {
                // Any failure while posting is printed, and nothing further happens for this push.
                Log(TAG + " Download error: " + strImageUrl);
                e.printStackTrace();
            }
        }
    }

}
