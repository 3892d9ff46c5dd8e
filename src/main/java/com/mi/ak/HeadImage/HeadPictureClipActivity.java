/*
 * Runs the crop screen. onCreate resolves the layout, views and strings by name, wires the upload
 * and cancel buttons, and passes the Intent's image Uri and the screen size to
 * HeadPictureScaleView. Upload takes the cropped bitmap from that view, writes it as a JPEG into a
 * cache directory, and hands the path to MiMsgAdapter.UploadImage while a progress dialog is
 * shown. The asynchronous response is acted on only if that dialog is still showing. Closing the
 * dialog with back therefore makes a later response be ignored. A successful response passes the
 * file path and returned message to native code and finishes the activity.
 */
package com.mi.ak.HeadImage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mi.mimsgsdk.callback.UploadImageCallback;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.msg.MiMsgAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeadPictureClipActivity extends Activity {
    protected static final String LOG_TAG = "HeadPictureUpload";

    /**
     * Pieces of the fallback path used by getSaveFilePath: obb below API 23, data from API 23 on,
     * each followed by the package name.
     */
    public static final String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;
    public static final String EXP_PATH_API23 = File.separator + "Android" + File.separator + "data" + File.separator;

    /**
     * Path from the last savePhoto call; the upload callback reads this field when the response
     * arrives.
     */
    private String uploadFilePath;
    private String cameraImagePath;

    private HeadPictureScaleView clipView;
    private ProgressDialog proDialog = null;

    /**
     * Created once in onCreate and reused by showTip, so tips can only be shown after onCreate has
     * run.
     */
    private Toast toast = null;
    private int screenWidth = 0 , screenHeight = 0;

    /**
     * Writes the bitmap as quality-100 JPEG to a fixed name in the cache path, so each save
     * overwrites the previous one; null is returned when writing failed.
     */
    protected static final String savePhoto(Bitmap photo, Context context) {
        String fileName = "HeadPicSaveTemp.jpg";
        fileName = generateSaveFileName(context, fileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(fileName);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return fileName;
    }

    private void showTip(String msg) {
        toast.setText(msg);
        toast.show();
    }

    public void dismissDialog() {
        // Dismisses only while the activity is not finishing and the dialog is up, so repeated
        // calls do nothing.
        if (!isFinishing() && proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }

    /**
     * The dialog is not cancelable, so this listener closes it on a back key-down itself;
     * returning false leaves the key event unconsumed.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                dismissDialog();
            }

            return false;
        }
    };

    /**
     * Implemented natively; receives the saved file path and the retMsg of a successful upload.
     */
    private static native void nativeOnImageUploaded(String file, String url);

    private void Upload() {
        // Null when there is no preview or the crop area is empty; in that case the button does
        // nothing.
        Bitmap uploadBmp = clipView.getUploadBmp();
        if (uploadBmp != null) {
            uploadFilePath = HeadPictureClipActivity.savePhoto(uploadBmp, getApplicationContext());
            // Only the saved file is used after this point, so the bitmap's memory is released
            // here.
            uploadBmp.recycle();

            Log.d(LOG_TAG, "Upload file:" + uploadFilePath);

            // 调用上传图片的接口
            boolean bResult = uploadFilePath != null && MiMsgAdapter.UploadImage(uploadFilePath, new UploadImageCallback() {
                @Override
                public void onResponse(RetValue retValue) {
                    // The dialog's showing state serves as the flag for whether the user is still
                    // waiting, because back dismisses it.
                    Log.d(LOG_TAG, "uploadImage result: retCode=" + retValue.retCode + " retMsg=" + retValue.retMsg);

                    // 如果用户未取消上传操作
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();

                        // retCode 0 is success; retMsg is then passed to native code as the url
                        // argument.
                        if (retValue.retCode == 0) {
                            // 上传成功
                            nativeOnImageUploaded(uploadFilePath, retValue.retMsg);
                            finish();
                        } else {
                            int id = getResources().getIdentifier("head_picture_upload_error", "string", getPackageName());
                            showTip(getResources().getString(id));
                        }
                    } else {
                        Log.d(LOG_TAG, "user canceled uploading");
                    }
                }
            });
            // bResult is false when saving returned null (the && then skips UploadImage) or when
            // UploadImage returned false; in both cases a fixed tip is shown instead of the
            // dialog.
            if (!bResult || proDialog == null) {
                showTip("上传头像失败");
            } else {
                proDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open upload dialog, so a later response is ignored;
        // the next press leaves the activity normally.
        if (proDialog != null && proDialog.isShowing()) {
            dismissDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // Full display size in pixels; the preview uses it to choose a decode sample size.
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;

        // Set up once here and shown only by Upload.
        proDialog = new ProgressDialog(this);// 进度条
        int id = getResources().getIdentifier("head_picture_upload", "string", getPackageName());
        String uploadStr = getResources().getString(id);
        proDialog.setMessage(uploadStr);
        proDialog.setCancelable(false);
        proDialog.setOnKeyListener(onKeyListener);

        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        // Resources are resolved by name at run time with getIdentifier, which yields 0 when a
        // name is missing.
        id = getResources().getIdentifier("head_picture_upload", "layout", getPackageName());
        setContentView(id);

        id = getResources().getIdentifier("clip_view", "id", getPackageName());
        // The layout must contain a HeadPictureScaleView with this id.
        clipView = (HeadPictureScaleView) findViewById(id);

        id = getResources().getIdentifier("button_upload", "id", getPackageName());
        ImageButton btn = (ImageButton) findViewById(id);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Upload();
            }
        });

        id = getResources().getIdentifier("button_cancel", "id", getPackageName());
        btn = (ImageButton) findViewById(id);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 获取启动HeadPictureClipActivity的Intent
        Intent intent = getIntent();
        // 调用设置预览图的函数
        clipView.setPreviewUri(intent.getData(), screenWidth, screenHeight);
    }

    @Override
    protected void onDestroy() {
        // 关闭dialog
        if (proDialog != null) {
            // Dismissed unconditionally so that the dialog's window does not outlive the activity.
            proDialog.dismiss();
        }
        super.onDestroy();
    }

    private static String generateSaveFileName(Context context, String fileName) {
        return getSaveFilePath(context) + File.separator + fileName;
    }

    /**
     * Uses the external cache directory when external storage is mounted or not removable, and the
     * internal cache otherwise. If the external cache is unavailable, it builds a path under the
     * external storage root from EXP_PATH or EXP_PATH_API23 plus the package name. The directory
     * is not created here, so savePhoto returns null if it does not exist.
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
