/*
 * Connects one login, top-up, sharing and push-notification SDK to the XGChannel plugin interface
 * under channel id "winner". onCreate must run first: it creates the shared LoginSDKListener, the
 * LoginSDKManager and the NotificationSDK that every other method dereferences. Each user-facing
 * action sets its result listener on that shared listener object and then starts the SDK's
 * Activity. Results return through mUserCallBack, PayCallBack, ShareCallBack or an
 * XGGenericCallBack, with 200 for success. The notification methods return "success" at once; the
 * real outcome comes only through the callback.
 */
package com.syverio.client.winner.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.inner.XGChannel;

import org.json.JSONObject;

import th.zenbeno.loginsdk.AccountType;
import th.zenbeno.loginsdk.CheckOTP;
import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.InviteFriendFB;
import th.zenbeno.loginsdk.LoginSDK;
import th.zenbeno.loginsdk.LoginSDKListener;
import th.zenbeno.loginsdk.LoginSDKManager;
import th.zenbeno.loginsdk.MallActivity;
import th.zenbeno.loginsdk.NotificationSDK;
import th.zenbeno.loginsdk.OTPActivity;
import th.zenbeno.loginsdk.Params;
import th.zenbeno.loginsdk.Result;
import th.zenbeno.loginsdk.ShareFacebookActivity;
import th.zenbeno.loginsdk.TopupSerialActivity;
import th.zenbeno.loginsdk.VerifiedAccountActivity;

public class XGChannelImpl extends XGChannel {

	/**
	 * Key passed to XGInfo.getValue to fetch the game version that pay() hands to the OTP check
	 * and OTP screen.
	 */
	public static final String KEY_GAMEVERSION = "winner_gameVersion";
	public static final String KEY_applicationId = "winner_applicationId";

	/**
	 * Stored by onCreate; only inviteFriend starts its screen from this Activity instead of a
	 * passed one.
	 */
	private Activity mActivity;
	/**
	 * Created in onCreate; it opens the notice page there, and bindAccount reads the logged-in
	 * user id from it.
	 */
	private LoginSDKManager loginSDKManager;
	/**
	 * One listener holder shared by login, pay, share, bindAccount and inviteFriend; it is null
	 * until onCreate runs.
	 */
	private LoginSDKListener loginSDKListener;
	/**
	 * Backs the four notification methods.
	 */
	private NotificationSDK notificationSDK;

	@Override
	public void bindAccount(Activity activity, String customInfo) {

		// Results go to the global generic callback, tagged "bindAccount", with 200 on success and
		// 9999 on failure; customInfo is not used.
		loginSDKListener
				.setVerifiedAccountListener(new LoginSDKListener.VerifiedListener() {

					@Override
					public void onSuccess(String message) {
						XGLog.d("on bindAccount success:" + message);
						SYVERIO.getInstance()
								.getXgGenericCallBack()
								.onXGGenericCallBack(
										200,
										"bindAccount", message);
					}

					@Override
					public void onFailed(String message) {
						XGLog.d("on bindAccount failed:" + message);
						SYVERIO.getInstance()
								.getXgGenericCallBack()
								.onXGGenericCallBack(
										9999,
										"bindAccount", message);
					}

				});

		Intent intent = new Intent(activity, VerifiedAccountActivity.class);
		// The user id extra is the id that the last login saved.
		intent.putExtra(Params.USER_ID, loginSDKManager.getLoginUserId());
		// The account type sent to the verification screen is always the same constant, whatever
		// account logged in.
		intent.putExtra(Params.ACCOUNT_TYPE, AccountType.ACCOUNT_TYPE_W3);
		activity.startActivity(intent);
	}

	@Override
	public String getChannelId() {
		// This id is the key onCreate passes to isLoginChannel and the first argument of
		// AuthService.authInfo in login.
		return "winner";
	}

	/**
	 * getNotificationId
	 * */
	public String getNotificationId(String customInfo, XGGenericCallBack back,
			String uniqueId) {

		XGLog.i("Start To getNotificationId");

		// Runs synchronously. The id is read and sent with 200 only when registration status is
		// true; otherwise the caller gets 9999 with a fixed message.
		if (notificationSDK.getRegisNotificationStatus()) {
			String notificationId = notificationSDK.getNotificationId();

			XGLog.i("notificationId:" + notificationId);

			if (back != null) {
				back.onXGGenericCallBack(200, uniqueId,
						notificationId);
			}

		} else {
			if (back != null) {
				back.onXGGenericCallBack(9999,
						uniqueId, "DEVICE IS NOT REGIST");
			}
		}

		XGLog.i("Finish To getNotificationId.");
		return "success";
	}

	/**
	 * inviteFriend
	 * */
	public String inviteFriend(String customInfo, XGGenericCallBack back,
			String uniqueId) {

		XGLog.i("Start To inviteFriend");

		// Unlike the notification methods, back is not null-checked, so a null callback throws
		// when the result arrives. The invite screen starts from the Activity stored in onCreate,
		// not from a passed one.
		loginSDKListener.setInviteFriendFBListener(new LoginSDKListener.InviteFriendFBListener() {
			@Override
			public void onSuccess(String message) {
				back.onXGGenericCallBack(200,
						uniqueId, message);
			}

			@Override
			public void onFailed(String message) {
				back.onXGGenericCallBack(9999,
						uniqueId, message);
			}

			@Override
			public void onCancel() {
				// A cancel uses the same 9999 code as a failure, so callers can tell them apart
				// only by the message text.
				back.onXGGenericCallBack(9999,
						uniqueId, "inviteFriends canceled.");
			}
		});

		// invite friends
		Intent intent = new Intent(mActivity, InviteFriendFB.class);
		mActivity.startActivity(intent);
		XGLog.i("inviteFriend finished.");

		return "success";
	}

	/**
	 * check if the current plugin support the target api
	 * 
	 * @param api
	 *            target api
	 * @return true if it is supported
	 * */
	@Override
	public boolean isMethodSupported(String api) {

		// The three checks are OR-ed, so exactly six names return true: inviteFriend,
		// registNotification, getNotificationId, setActiveNotification, setDeActiveNotification
		// and setSettingNotificationListener.
		boolean isSupport = false;

		if ("inviteFriend".equals(api)
				|| "registNotification".equals(api)
				|| "getNotificationId".equals(api)) {
			isSupport = true;
		}
		
		if ("getNotificationId".equals(api) || "setActiveNotification".equals(api)
				|| "setDeActiveNotification".equals(api) ) {
			isSupport = true;
		}
		
		if ("setSettingNotificationListener".equals(api) ) {
			isSupport = true;
		}

		return isSupport;
	}

	@Override
	public void login(Activity activity, String customInfo) {

		// Both a registration listener and a login listener are set because the login screen can
		// end in either flow. Each success turns the SDK user id and social token into the auth
		// JSON from AuthService.authInfo.
		loginSDKListener.setRegisListener(new LoginSDKListener.RegisListener() {

			@Override
			public void onSuccess(Result result) {
				if (result != null) {
					String userId = result.getUserId();
					String token = result.getSocialToken();
					String uInfoJson = AuthService.authInfo(getChannelId(),
							XGChannelUtil.getLoginPlanId(), token, userId, "");

					// 登陆成功，执行回调第一参数为200：登陆成功
					mUserCallBack.onLoginSuccess(200,
							uInfoJson);
				} else {
					// A success event with a null Result is reported as the same 1100 failure as
					// onFailed.
					mUserCallBack.onLoginFail(1100,
							"login failed.", "");
				}
			}

			@Override
			public void onCancel(Result result) {

			}

			@Override
			public void onFailed(Result result) {
				mUserCallBack.onLoginFail(1100,
						"login failed.", "");
			}
		});

		loginSDKListener.setLoginListener(new LoginSDKListener.LoginListener() {

			@Override
			public void onSuccess(Result result) {
				if (result != null) {
					String userId = result.getUserId();
					String token = result.getSocialToken();

					String uInfoJson = AuthService.authInfo(getChannelId(),
							XGChannelUtil.getLoginPlanId(), token, userId, "");

					mUserCallBack.onLoginSuccess(200,
							uInfoJson);
				} else {
					mUserCallBack.onLoginFail(1100,
							"login failed.", "");
				}
			}

			@Override
			public void onCancel(Result result) {
				// A cancel in the login flow is reported as 1200 through onLoginCancel.
				mUserCallBack.onLoginCancel(1200, "");
			}

			@Override
			public void onFailed(Result result) {
				mUserCallBack.onLoginFail(1100,
						"login failed.", "");
			}
		});

		Intent intent = new Intent(activity, LoginSDK.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Activity activity) {
		// The fields must be assigned before any other channel method is called, because none of
		// them check for null.
		mActivity = activity;
		loginSDKListener = new LoginSDKListener();
		loginSDKManager = new LoginSDKManager(activity);
		notificationSDK = new NotificationSDK(activity, activity.getPackageName());
		loginSDKManager.openNoticePage(activity);
		// The init-success callback fires only when "winner" is configured as the login channel;
		// otherwise onCreate reports nothing.
		if (XGChannelUtil.isLoginChannel(getChannelId())) {
			// 报渠道初始化成功回调
			mUserCallBack.onInitSuccess(200, "Succes.",
					"");
		}
	}

	/**
	 * 程序暂停调用
	 * 
	 * @param activity
	 */
	@Override
	public void onPause(Activity activity) {
		// Any exception is printed and dropped, so app-event tracking can never break the host's
		// pause handling. onResume does the same with activateApp.
		try {
			AppEventsLogger.deactivateApp(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 程序恢复调用
	 * 
	 * @param activity
	 */
	@Override
	public void onResume(Activity activity) {
		try {
			AppEventsLogger.activateApp(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pay(final Activity activity, final PayInfo payInfo, final PayCallBack payCallBack) {

		loginSDKListener.setTopupMallListener(new LoginSDKListener.TopupMallListener() {
			// Each listener keeps its own PayResult, starting at code 2000 with the trade number
			// or "" when it is null. The listener methods then overwrite code and message before
			// reporting.
			String tradeNo = payInfo.getGameTradeNo() != null ? payInfo
					.getGameTradeNo() : "";
			PayResult cpResult = new PayResult(2000, "",
					tradeNo, "", "", "");

			@Override
			public void onClose() {
				// The mall screen only reports closing, so the outcome is sent as 2090 through
				// onPayOthers rather than as a success or failure.
				cpResult.setCode(2090);
				cpResult.setMsg("Pay result unkown");
				payCallBack.onPayOthers(payInfo, cpResult);
				XGLog.d("timeout in PayCallback. ");
			}
		});

		loginSDKListener.setTopupSerialListener(new LoginSDKListener.TopupSerialListener() {
			String tradeNo = payInfo.getGameTradeNo() != null ? payInfo
					.getGameTradeNo() : "";
			PayResult cpResult = new PayResult(2000, "",
					tradeNo, "", "", "");

			@Override
			public void onFailed(String message) {
				// A serial top-up failure keeps code 2000 and adds the SDK message as channelMsg.
				cpResult.setCode(2000);
				cpResult.setMsg("Pay failed");
				cpResult.setChannelMsg(message);
				payCallBack.onPayFail(payInfo, cpResult);
				XGLog.d("fail in PayCallback. ");
			}

			@Override
			public void onCancel() {
				cpResult.setCode(2100);
				cpResult.setMsg("Pay canceled");
				payCallBack.onPayCancel(payInfo, cpResult);
			}

			@Override
			public void onSuccess(String message) {
				cpResult.setCode(200);
				cpResult.setMsg("Succes.");
				cpResult.setChannelMsg(message);
				payCallBack.onPaySuccess(payInfo, cpResult);
				XGLog.d("success in PayCallback.");
			}
		});

		loginSDKListener.setOTPListener(new LoginSDKListener.CheckOTPListener() {

			@Override
			public void onCheckOTPResult(int flag) {
				// The result of the OTP check decides the screen. Flag 9999 opens the OTP screen
				// with the user id and game version, and any other flag goes straight to the
				// serial top-up screen.
				if (flag == 9999) {
					Intent intent = new Intent(activity, OTPActivity.class);
					intent.putExtra(Params.USER_ID, getChannelUid(payInfo.getUid()));
					intent.putExtra(Params.APP_VERSION, XGInfo.getValue(KEY_GAMEVERSION));
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity,
							TopupSerialActivity.class);
					intent.putExtra(Params.USER_ID, getChannelUid(payInfo.getUid()));
					// Server and role are joined by "|", e.g. server "s1" and role "r9" give
					// "s1|r9".
					intent.putExtra(Params.SERVER_ID, payInfo.getServerId() + "|"
							+ payInfo.getRoleId());
					activity.startActivity(intent);
				}
			}
		});

		// An additionalParams value of "mall", in any case, opens the mall screen; anything else,
		// including null, takes the serial top-up path.
		if ("mall".equalsIgnoreCase(payInfo.getAdditionalParams())) {
			Intent intent = new Intent(activity, MallActivity.class);
			intent.putExtra(Params.SERVER_ID, payInfo.getServerId() + "|"
					+ payInfo.getRoleId());
			activity.startActivity(intent);
		} else {
			// setUpSystem is called before URL_GET_OTP is read. The OTP check runs only when that
			// URL is non-empty, and its answer arrives through the CheckOTPListener set above;
			// with an empty URL the top-up screen opens directly.
			Consts.setUpSystem(activity);

			if (!Consts.URL_GET_OTP.equals("")) { //check url_otp

	            CheckOTP checkOTP = new CheckOTP();
	            checkOTP.startCheckOTP(activity,getChannelUid( payInfo.getUid()),XGInfo.getValue(KEY_GAMEVERSION));
	        } else {
	            Intent intent = new Intent(activity, TopupSerialActivity.class);
	            intent.putExtra(Params.USER_ID, getChannelUid( payInfo.getUid()));
	            intent.putExtra(Params.SERVER_ID, payInfo.getServerId() + "|"
						+ payInfo.getRoleId());
	            activity.startActivity(intent);
	        }
		}
	}
	
	/**
	 * Drops everything up to and including the first "__" when it is not at the start. For example
	 * "1001__abc" becomes "abc", while "abc" and "__abc" (index 0) are returned unchanged.
	 */
	private String getChannelUid(String uid) {
		if (uid.indexOf("__") > 0) {
			return uid.substring(uid.indexOf("__") + 2);
		}
		return uid;
	}

	/**
	 * registNotification
	 * */
	public String registNotification(String customInfo, XGGenericCallBack back,
			String uniqueId) {

		XGLog.i("Start To registNotification");

		notificationSDK.getRegisNotificationStatus();
		// The listener is set before regisNotification() starts, so the asynchronous result has a
		// receiver. The method returns "success" before that result arrives.
		notificationSDK.setRegisNotificationListener(new NotificationSDK.RegisNotificationListener() {
			@Override
			public void onResult(NotificationSDK.RegisNotificationResult result) {
				if (result.getStatus()) {
					XGLog.i("REGIST NOTIFICATION SUCCESS");
					if (back != null) {
						back.onXGGenericCallBack(200, uniqueId,
								"REGIST NOTIFICATION SUCCESS");
					}
				} else {
					XGLog.i("REGIST NOTIFICATION FAILED");
					if (back != null) {
						back.onXGGenericCallBack(9999, uniqueId,
								"REGIST NOTIFICATION FAILED");
					}
				}
			}
		});
		notificationSDK.regisNotification();

		XGLog.i("Finish To registNotification.");
		return "success";
	}

	/**
	 * setActiveNotification
	 * */
	public String setActiveNotification(String customInfo, XGGenericCallBack back,
			String uniqueId) {

		XGLog.i("Start To setActiveNotification");

		// 200 is reported right after the call, with no confirmation from the SDK;
		// setDeActiveNotification works the same way.
		notificationSDK.setActiveNotification();
		if (back != null) {
			back.onXGGenericCallBack(200, uniqueId,
					"setActiveNotification finish.");
		}

		XGLog.i("Finish To setActiveNotification.");
		return "success";
	}

	/**
	 * setDeActiveNotification
	 * */
	public String setDeActiveNotification(String customInfo, XGGenericCallBack back,
			String uniqueId) {

		XGLog.i("Start To setDeActiveNotification");

		notificationSDK.setDeactiveNotification();
		if (back != null) {
			back.onXGGenericCallBack(200, uniqueId,
					"setDeActiveNotification finish.");
		}

		XGLog.i("Finish To setDeActiveNotification.");
		return "success";
	}

	/**
	 * setSettingNotificationListener
	 * */
	public String setSettingNotificationListener(String customInfo, XGGenericCallBack back,
			String uniqueId) {

		XGLog.i("Start To setSettingNotificationListener");

		// Only installs a listener; callbacks come later, each time the SDK reports the setting.
		// On success a JSON string is built, e.g. setting "1" gives isActive "true", stored as a
		// string rather than a boolean.
		notificationSDK.setSettingNotificationListener(new NotificationSDK.SettingNotificationListener() {
			@Override
			public void onResult(NotificationSDK.SettingNotificationResult result) {
				if (result.getStatus()) {
					XGLog.i("SETING PUSH NOTIFICATION SUCCESS");
					try {
						String serverCode = result.getServerCode();
						String serverMessage = result.getServerMessage();
						// "1" means notifications are switched on
						boolean isActive = result.getSettingNotification().equals("1");
						JSONObject object = new JSONObject();
						object.put("serverCode", serverCode);
						object.put("serverMsg", serverMessage);
						object.put("isActive", String.valueOf(isActive));
						back.onXGGenericCallBack(200, uniqueId,
								object.toString());
					} catch (Throwable e) {
						// Any exception while building the JSON or inside the callback is only
						// logged, so in that case the caller receives no callback.
						XGLog.w(e.getMessage());
					}
				} else {
					XGLog.w("SETING PUSH NOTIFICATION FAILED");
					if (back != null) {
						back.onXGGenericCallBack(9999, uniqueId,
								"SETING PUSH NOTIFICATION FAILED");
					}
				}
			}
		});

		XGLog.i("Finish To setSettingNotificationListener");
		return "success";
	}

	@Override
	public boolean share(final Activity activity, final ShareInfo shareInfo,
			final ShareCallBack shareCallBack) {
		loginSDKListener
				.setShareFacebookListener(new LoginSDKListener.ShareFacebookListener() {

					@Override
					public void onSuccess(String id, String result) {
						shareCallBack.onShareSuccess(result);
					}

					@Override
					public void onFailed(String message) {
						XGLog.w("The sharing has failed.Exception is "
								+ message);
						shareCallBack.onShareFail(message);
					}

					@Override
					public void onCancel() {
						// A cancel is reported through onShareFail with a fixed message, because
						// ShareCallBack is given no separate cancel event.
						shareCallBack.onShareFail("The sharing has been cancelled.");
					}
				});

		Intent intent = new Intent(activity, ShareFacebookActivity.class);

        // With no local picture path, text, link and picture URL go as extras. The static image
        // fields are cleared so a bitmap from an earlier share is not sent again.
        if (TextUtils.isEmpty(shareInfo.getSharePicturePath())) {
            intent.putExtra("message", shareInfo.getShareTitle());
			intent.putExtra("description", shareInfo.getShareContent());
			intent.putExtra("content_url", shareInfo.getShareLinkUrl());
			intent.putExtra("image_url", shareInfo.getSharePictureUrl());
            ShareFacebookActivity.setImageShare(null);
			ShareFacebookActivity.bitImage = null;
        } else {
            // decodeFile returns null for an unreadable file, and that case is only logged. This
            // branch sets no text extras, so only the image reaches the share screen.
            Bitmap bitmap = BitmapFactory.decodeFile(
                    shareInfo.getSharePicturePath());
            ShareFacebookActivity.setImageShare(bitmap);
            XGLog.d("start to share localImage. bitmap is null : " +
                    (bitmap == null));
        }

		activity.startActivity(intent);
		// Returns true once the screen is started; the real result arrives later through
		// shareCallBack.
		return true;
	}
}
