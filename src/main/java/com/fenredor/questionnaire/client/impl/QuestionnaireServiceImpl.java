/*
 * Keeps one shared questionnaire state for the current role and refreshes it by posting an
 * encrypted role payload to the configured URL, then decrypting the reply into a
 * QuestionnaireInfo. showQuestionnaireDialog opens a full-screen activity for 100 by 100 and a
 * sized dialog otherwise, and both need a loaded, unfinished questionnaire. Finishing marks the
 * info, notifies the handler and refreshes at once, so that request carries finishedQnId. Refresh,
 * show and finish all lock on the singleton, so questionnaireInfo is replaced under the same lock
 * that the show paths read it under.
 */
package com.fenredor.questionnaire.client.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.fenredor.data.client.utils.EncryptUtil;
import com.fenredor.data.client.utils.HttpUtil;
import com.fenredor.data.client.utils.MD5Util;
import com.fenredor.questionnaire.client.QRoleInfo;
import com.fenredor.questionnaire.client.QuestionnaireHandler;
import com.fenredor.questionnaire.client.QuestionnaireInfo;
import com.fenredor.questionnaire.client.QuestionnaireService;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireServiceImpl implements QuestionnaireService {
	/**
	 * Taken from QRoleInfo.instance at construction; it is serialized into every refresh request
	 * and into the generated questionnaire URL.
	 */
	private QRoleInfo role = null;
	/**
	 * Stays null until a refresh succeeds, and is set back to null when a refresh gets no reply or
	 * a reply without qnId or url, which makes both show paths do nothing.
	 */
	private QuestionnaireInfo questionnaireInfo = null;
	private QuestionnaireHandler handler = null;
	private static String ENCODING = "UTF-8";

	/**
	 * Eager singleton; the constructor is private, so this is the only instance.
	 */
	public static QuestionnaireService instance = new QuestionnaireServiceImpl();

	private QuestionnaireServiceImpl() {
		this.role = QRoleInfo.instance;
	}

	/**
	 * The role JSON, plus finishedQnId when the current questionnaire is finished, is encrypted as
	 * a whole into userInfo and sent beside appId and cryptType "1".
	 */
	private String buildFreshRequestData() {
		JSONObject roleInfoJson = buildRoleInfoJsonData();
		if (questionnaireInfo != null && questionnaireInfo.isQuestionnaireFinished()) {
			JSONUtil.buildJSONObject(roleInfoJson, "finishedQnId", questionnaireInfo.getId());
		}
		String userinfo = encode(roleInfoJson.toString());
		// 组件请求包
		JSONObject requestData = new JSONObject();
		JSONUtil.buildJSONObject(requestData, "userInfo", userinfo, "appId", QuestionnaireConfig.getGameId(),
				"cryptType", "1");

		return requestData.toString();
	}

	private JSONObject buildRoleInfoJsonData() {
		return JSONUtil.buildJSONObject("gameId", QuestionnaireConfig.getGameId(), "channel", QuestionnaireConfig.getChannel(),
				"roleInfo", role);
	}

	private String buildRoleInfoString() {
		JSONObject roleInfoJson = buildRoleInfoJsonData();
		return roleInfoJson != null ? roleInfoJson.toString() : null;
	}

	/**
	 * 生成对话框大小
	 */
	private WindowManager.LayoutParams createLayoutParams(Dialog dialog, Context activity, int widthPercent, int heightPercent) {
		// Multiplies before dividing so integer division loses only the remainder, e.g. 1080 px at
		// 80 percent gives 1080 * 80 / 100 = 864.
		int dialogWidth = activity.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
		int dialogHeight = activity.getResources().getDisplayMetrics().heightPixels * heightPercent / 100;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current attributes keeps every other window setting, so only width and
		// height change.
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = dialogWidth;
		lp.height = dialogHeight;
		return lp;
	}

	/**
	 * Reverses encode: URL-safe Base64 without wrapping, decryption with the same key, then UTF-8;
	 * any failure is logged and null is returned.
	 */
	private String decode(String decryptString) {
		String result = null;
		try {
			String key = getKey();
			byte[] base64 = Base64.decode(decryptString, Base64.URL_SAFE | Base64.NO_WRAP);
			byte[] decryptedData = EncryptUtil.decrypt(base64, key);
			result = new String(decryptedData, ENCODING);
		} catch (Exception e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when encode()", e);
		}
		return result;
	}

	private void doQuestionnaireFreshed() {
		if (handler != null) {
			handler.doQuestionnaireFreshed();
		}
	}

	private String encode(String clearString) {
		String result = null;
		String key = getKey();
		try {
			byte[] clearData = clearString.getBytes(ENCODING);
			byte[] encryptedData = EncryptUtil.encrypt(clearData, key);
			// URL-safe, unwrapped Base64 lets buildQuestionnaireUrl append the result directly
			// after "ext=".
			byte[] base64 = Base64.encode(encryptedData, Base64.URL_SAFE | Base64.NO_WRAP);
			result = new String(base64);
		} catch (Exception e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when encode()", e);
		}
		return result;
	}

	/**
	 * The key is the lowercase MD5 hex of the game id joined to a fixed suffix, so encode and
	 * decode agree only while the game id is unchanged.
	 */
	private String getKey() {
		String source = QuestionnaireConfig.getGameId() + "YOUR_QUESTIONNAIRE_KEY_SALT";
		String key = MD5Util.md5(source).toLowerCase();
		return key;
	}

	/**
	 * Every field is optional in the reply, but a missing or empty qnId or url yields null, which
	 * freshQuestionnaire stores as no questionnaire.
	 */
	private QuestionnaireInfo jsonStr2QuestionnaireInfo(String jsonStr) throws JSONException {
		JSONObject jsonObject = new JSONObject(decode(jsonStr));
		QuestionnaireInfo info = new QuestionnaireInfo();

		if (jsonObject.has("giftInfo")) {
			info.setGiftInfo(jsonObject.getString("giftInfo"));
		}

		if (jsonObject.has("url")) {
			info.setUrl(jsonObject.getString("url"));
		}

		if (jsonObject.has("qnId")) {
			info.setId(jsonObject.getString("qnId"));
		}

		if (jsonObject.has("name")) {
			info.setName(jsonObject.getString("name"));
		}

		if (jsonObject.has("callbackUrl")) {
			info.setCallbackUrl(jsonObject.getString("callbackUrl"));
		}

		if (TextUtils.isEmpty(info.getId()) || TextUtils.isEmpty(info.getUrl())) {
			return null;
		}

		return info;
	}

	/**
	 * Returns without effect when the activity is null or nothing unfinished is loaded; the opened
	 * callback runs only after startActivity is called.
	 */
	private void showByActivity(Activity activity) {
		synchronized (this) {

			if (null == activity) return;
			if (null == this.questionnaireInfo) return;
			if (questionnaireInfo.isQuestionnaireFinished()) return;

			Intent intent = new Intent(activity, QuestionnaireActivity.class);
			activity.startActivity(intent);

			if (handler != null) {
				handler.doQuestionnaireOpened();
			}
		}
	}

	/**
	 * 以对话框形式展示问卷
	 * 
	 * @param widthPercent
	 *            activity.width/100
	 * @param heightPercent
	 *            activity.height/100
	 */
	private void showByDialog(Activity activity, int widthPercent, int heightPercent) {
		synchronized (this) {
			Dialog dialogQuestionnaire = null;
			try {
				if (null == activity) return;
				if (null == this.questionnaireInfo) return;
				if (questionnaireInfo.isQuestionnaireFinished()) return;

				// The throw is caught by the catch below and only logged, and no dialog exists yet
				// at that point.
				if (widthPercent > 100 || heightPercent > 100) {
					throw new RuntimeException("widthPercent or heightPercent larger than 100.");
				}

				dialogQuestionnaire = new QuestionnaireDialog(activity);
				dialogQuestionnaire.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogQuestionnaire.show();

				// Size is applied after show(), to the window of the dialog already on screen.
				WindowManager.LayoutParams lp = this.createLayoutParams(dialogQuestionnaire, activity, widthPercent, heightPercent);
				dialogQuestionnaire.getWindow().setAttributes(lp);
				if (handler != null) {
					handler.doQuestionnaireOpened();
				}
			} catch (Throwable t) {
				Log.e(QuestionnaireServiceImpl.class.getName(), "Exception when showQuestionnaireDialog()", t);
				// A failure after the dialog was created dismisses it, so a half-opened dialog is
				// not left showing.
				if (dialogQuestionnaire != null) {
					dialogQuestionnaire.dismiss();
				}
			}
		}
	}

	/**
	 * Drops any existing "?ext" query and appends the encrypted role info, e.g. "a/q?ext=old"
	 * becomes "a/q?ext=" plus the encoded role; an index of 0 keeps the whole URL.
	 */
	public String buildQuestionnaireUrl() {
		String generatedUrl = null;
		
		QuestionnaireInfo questionnaireInfo = this.getQuestionnaireInfo();
		if (questionnaireInfo != null) {
			String sourceUrl = questionnaireInfo.getUrl();
			if (null != sourceUrl) {
				int index = sourceUrl.indexOf("?ext");
				String mainPageUrl = null;
				if (index > 0) {
					mainPageUrl = sourceUrl.substring(0, index);
				} else {
					mainPageUrl = sourceUrl;
				}
				
				String roleinfo = encode(this.buildRoleInfoString());
				generatedUrl = mainPageUrl + "?ext=" +roleinfo;
			}
		}
		
		return generatedUrl;
	}
	/**
	 * The finished flag makes repeated calls notify and refresh only once per questionnaire; the
	 * refresh runs on the calling thread and re-enters the same lock.
	 */
	public synchronized void doQuestionnaireFinish() {
		if (!questionnaireInfo.isQuestionnaireFinished()) {
			questionnaireInfo.setQuestionnaireFinished(true);
			if (handler != null) {
				handler.doQuestionnaireFinished();
			}
			this.freshQuestionnaire();
		}
	}

	/**
	 * Blocks on the network while holding the lock; every throwable is caught, so callers never
	 * see a failure.
	 */
	public void freshQuestionnaire() {
		synchronized (this) {
			String rst = null;
			try {
				String requestData = buildFreshRequestData();
				Log.i(QuestionnaireServiceImpl.class.getName(), "freshQuestionnaire request data:" + requestData);
				String postUrl = QuestionnaireConfig.getUrl();
				try {
					// A failed post is only logged and leaves rst null, which clears
					// questionnaireInfo below.
					rst = HttpUtil.httpPost(requestData.getBytes(), postUrl, 5000);
				} catch (Throwable t) {
					Log.e(QuestionnaireServiceImpl.class.getName(), "error", t);
				}
				if (!TextUtils.isEmpty(rst)) {
					questionnaireInfo = jsonStr2QuestionnaireInfo(rst);
				} else {
					questionnaireInfo = null;
				}
				if (questionnaireInfo != null) {
					Log.i(QuestionnaireServiceImpl.class.getName(),
							"freshQuestionnaire response data:" + questionnaireInfo.toJsonString());
				}
				// Called even when questionnaireInfo was just cleared, so the handler has to check
				// getQuestionnaireInfo itself.
				doQuestionnaireFreshed();

			} catch (Throwable t) {
				// 任何异常都不能影响玩家的游戏过程
				Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when freshQuestionnaire()", t);
			}
		}
	}

	@Override
	public void freshQuestionnaireAsync() {
		// 启动后台执行线程，以免影响玩家的游戏过程
		try {
			// Runs the blocking refresh on a new named thread so the caller returns at once.
			Thread backTask = new Thread(new Runnable() {
				public void run() {
					freshQuestionnaire();
				}
			}, "QUESTIONNAIRE_THREAD");

			backTask.start();
		} catch (Exception e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when freshQuestionnaire()", e);
		}
	}

	public QuestionnaireInfo getQuestionnaireInfo() {
		return questionnaireInfo;
	}

	public QRoleInfo getRole() {
		return role;
	}

	@Override
	public String getVersion() {
		return QuestionnaireServiceImpl.VERSION;
	}

	public void setHandler(QuestionnaireHandler handler) {
		this.handler = handler;
	}

	@Override
	public void showQuestionnaireDialog(Activity activity, int widthPercent, int heightPercent) {

		// Only exactly 100 by 100 takes the activity path; any other pair goes to the dialog,
		// where values above 100 are rejected.
		if (widthPercent == 100 && heightPercent == 100) {
			showByActivity(activity);
		} else {
			showByDialog(activity, widthPercent, heightPercent);
		}
	}

	public final static String VERSION = "1.0.2";
}
