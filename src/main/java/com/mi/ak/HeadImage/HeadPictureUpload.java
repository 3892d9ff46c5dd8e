/*
 * Static entry points for the head picture flow, all acting on GameActivity.Get(). Camera starts
 * an image capture that writes to a fixed file in the cache path, and Pick starts a picker for any
 * image type; both use request code HEAD_PIC_ID. OnHeadPicture then opens HeadPictureClipActivity
 * with the picked Uri, or with the remembered camera file when the result carries no Uri. The
 * requestCode argument is not read.
 */
package com.mi.ak.HeadImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.evrivel.ue4.GameActivity;

import java.io.File;

public class HeadPictureUpload {

    /**
     * Set by Camera and read by OnHeadPicture; while it is null, a result without a Uri opens
     * nothing.
     */
    private static String cameraImagePath;
    public static final int HEAD_PIC_ID = 1591;

    public static final String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;
    public static final String EXP_PATH_API23 = File.separator + "Android" + File.separator + "data" + File.separator;

    public static void Camera() {
        System.gc();
        Activity activity = GameActivity.Get();
        cameraImagePath = generateSaveFileName(activity, "HeadPicSaveTemp.jpg");
        if (cameraImagePath == null) {
            cameraImagePath = Environment.getExternalStorageDirectory().toString() + "HeadPicSaveTemp.jpg";
        }
        if (cameraImagePath != null) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            // With EXTRA_OUTPUT the capture writes the full image to this file rather than
            // returning it in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(cameraImagePath)));
            activity.startActivityForResult(intent, HEAD_PIC_ID);
        }
    }

    public static void OnHeadPicture(int requestCode, Intent data) {

        Activity activity = GameActivity.Get();
        Intent intentClip = new Intent(activity, HeadPictureClipActivity.class);

        // Pick results carry the chosen content Uri; other results fall back to the camera file.
        if (data != null && data.getData() != null) {
            intentClip.setData(data.getData());
        } else {
            if (cameraImagePath == null)
                return;
            intentClip.setData(Uri.fromFile(new File(cameraImagePath)));
        }

        activity.startActivity(intentClip);

    }

    public static void Pick() {
        System.gc();
        Activity activity = GameActivity.Get();
        // 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
        Intent at = new Intent();
        // Result comes back to the caller's activity-result handling with HEAD_PIC_ID, which
        // should pass it to OnHeadPicture.
        at.setType("image/*");
        at.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(at, HEAD_PIC_ID);
    }

    private static String generateSaveFileName(Context context, String fileName) {
        return getSaveFilePath(context) + File.separator + fileName;
    }

    /**
     * Same directory choice as in HeadPictureClipActivity, and both classes use the name
     * HeadPicSaveTemp.jpg, so savePhoto there writes over the captured photo.
     */
    private static String getSaveFilePath(Context context) {

        String dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File f = context.getExternalCacheDir();
            if (f != null) {
                dir = f.getPath();
            }
        } else {
            File f = context.getCacheDir();
            dir = f.getPath();
        }
        if (dir == null) {
            File sdDir = Environment.getExternalStorageDirectory();
            // 获得根目录
            String EXP_PATH_TEMP = EXP_PATH;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                EXP_PATH_TEMP = EXP_PATH_API23;

            dir = sdDir.toString() + EXP_PATH_TEMP + context.getPackageName();
        }
        return dir;
    }
}
