/*
 * Shares an image file from the game through two outside services. ShareWechat uploads the image
 * with MiMsgAdapter; on a reply with retCode 0 it builds a ShareInfo from string resources, the
 * returned picture URL and the local path, and passes it to SYVERIO's xgShareViaChannel. Results
 * reach native code through nativeShareResult: true or false from the share callback, false from a
 * failed upload reply, or false when UploadImage refuses the request. The share callback is
 * created lazily and reused across calls.
 */
package com.garleria.SocialShare;

import android.app.Activity;
import android.util.Log;

import com.evrivel.ue4.GameActivity;
import com.mi.mimsgsdk.callback.UploadImageCallback;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.msg.MiMsgAdapter;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.entity.ShareInfo;

public class ShareInterface
{
	private ShareCallBack mShareCallback;

	private static Activity getActivity() { return GameActivity.Get(); }
	
	/**
	 * Looks up a string resource by name in the app's own package; getIdentifier returns 0 when no
	 * such resource exists, and then an empty string is used instead of throwing.
	 */
	private static String getResourceString(String resourceName) {
		final Activity activity = getActivity();
        int resourceId = activity.getResources().getIdentifier(resourceName, "string", activity.getPackageName());
        if (resourceId == 0) {
            return "";
        }
        return activity.getString(resourceId);
    }
	
	private void initCallback() {
		// Built once and reused, so repeated shares report through the same callback object.
		if (mShareCallback == null) {
			mShareCallback = new ShareCallBack() {
				@Override
				public void onShareFail(Object message) {
					Log.d("UE4", "[JAVA][ShareInterface]onShareFail"); 
					nativeShareResult(false);
				}
				@Override
				public void onShareSuccess(Object result) {
					Log.d("UE4", "[JAVA][ShareInterface]onShareSuccess"); 
					nativeShareResult(true);
				}
			};
		}
	}

	/**
	 * Relies on mShareCallback having been set by initCallback, which ShareWechat does before it
	 * starts the upload.
	 */
	private void onUploadImageSuccess(String pictureUrl, String picturePath) {
		Log.d("UE4", "[JAVA][ShareInterface]onUploadImageSuccess"); 
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareTitle(getResourceString("fb_share_title"));
		shareInfo.setShareContent(getResourceString("fb_share_content"));
		shareInfo.setShareLinkUrl(getResourceString("fb_share_link_url"));
		shareInfo.setSharePictureUrl(pictureUrl);
		shareInfo.setSharePicturePath(picturePath);
		Log.d("UE4", "[JAVA][ShareInterface]PictureUrl " + picturePath); 
		SYVERIO.getInstance().xgShareViaChannel(getActivity(), shareInfo, mShareCallback); 
	}

	public boolean IsApplicationAvilible(String packageName)
	{
		return ((GameActivity)getActivity()).isApplicationAvilible(packageName); 
	}


	public void ShareSinaWeibo(String message, String imageFile)
	{
	}

	public void ShareWechat(String imageFile, String imageFile2)
	{
		initCallback();
		final String imagePath = imageFile2;
		// The upload takes imageFile2, which is also kept as the local picture path; on retCode 0
		// the reply's retMsg is used as the picture URL.
		boolean result = MiMsgAdapter.UploadImage(imageFile2, new UploadImageCallback() {
				@Override
				public void onResponse(RetValue retValue) {
					Log.d("UE4","[JAVA][ShareInterface]uploadImage result: retCode=" + retValue.retCode + " retMsg=" + retValue.retMsg); 
					if (retValue.retCode == 0) {
						onUploadImageSuccess(retValue.retMsg, imagePath);
					}
					else {
						Log.d("UE4", "[JAVA][ShareInterface]do nativeShareResult false"); 
						nativeShareResult(false);
					}
				}});	
		// A false return from UploadImage reports failure at once.
		if (!result) {
			nativeShareResult(false);
		}
	}
	
	private static native void nativeShareResult(boolean flag);
}
