/*
 * Starts the invite-friend screen from th.zenbeno.invitefb and passes the SDK's configuration and
 * the stored invite user id as intent extras. setInviteUserId saves the id through AppPreferences
 * and has to be called before runInviteFriendSDK, which otherwise only logs an error.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import th.zenbeno.invitefb.ConstsInvite;
import th.zenbeno.invitefb.StartActivity;

public class InviteFriend {
	Context mContext;
	Activity mActivity;
	th.zenbeno.invitefb.AppPreferences appPrefs;
	
	public InviteFriend(Context context){
		this.mContext = context;
		// The context is cast to Activity, so constructing this with any other kind of Context
		// throws ClassCastException.
		this.mActivity = (Activity)mContext;
		Consts.setUpSystem(context);
		appPrefs = new th.zenbeno.invitefb.AppPreferences(context);
	}
	
	public void setInviteUserId(String strUserId){
		appPrefs.saveInviteUserId(strUserId);
	}
	
	public void runInviteFriendSDK(){
		// The screen starts only when a non-empty id is stored; otherwise an error is logged and
		// nothing opens.
		if(!appPrefs.getInviteUserId().equals("")){
			Intent goInviteFriendSDK = new Intent(mContext, StartActivity.class);
			goInviteFriendSDK.putExtra("KEY_INVITE_MESSAGE", Consts.INVITE_MESSAGE);
			goInviteFriendSDK.putExtra("KEY_URL_SEND_INVITE_FRIEND", Consts.URL_INVITE_SENDING);
			goInviteFriendSDK.putExtra("KEY_URL_GET_FRIEND_AMOUNT", Consts.URL_INVITE_GET_FRIEND_AMOUNT);
			goInviteFriendSDK.putExtra("KEY_URL_GIFT_REWARD", Consts.URL_GET_GIFT_REWARD);
			goInviteFriendSDK.putExtra("KEY_URL_GET_REWARD", Consts.URL_GET_REWARD);
			goInviteFriendSDK.putExtra("KEY_URL_FACEBOOK_FANPAGE", Consts.URL_FACEBOOK_FANPAGE);
			goInviteFriendSDK.putExtra("game_id", Consts.GAME_ID);
			goInviteFriendSDK.putExtra("invite_user_id", appPrefs.getInviteUserId());
			goInviteFriendSDK.putExtra("country", Consts.COUNTRY);
			goInviteFriendSDK.putExtra("language", Consts.LANGUAGE);
			// The invite screen is always asked to run in portrait.
			goInviteFriendSDK.putExtra("rotation", ConstsInvite.ROTATE_PORTRAIT);
			mContext.startActivity(goInviteFriendSDK);
		}else{
			Log.e("LOGIN SDK", "NOT SET INVITE USER ID"); 
		}
	}
}
