package th.zenbeno.loginsdk;

import android.app.Application;
import android.provider.Settings;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evrivel.server.GameServer;
import com.evrivel.ue4.Steps;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the login screen as the winner channel does and records what its listeners receive. */
class LoginScreen {
	/**
	 * Listener callbacks append to these lists while next() polls them; copy-on-write lists need
	 * no lock for that.
	 */
	final List<String> events = new CopyOnWriteArrayList<>();
	final List<Result> results = new CopyOnWriteArrayList<>();
	LoginSDK activity;
	ActivityController<LoginSDK> controller;
	/**
	 * Index of the next event next() returns.
	 */
	private int seen;

	/** The device (its id, storage) and a policy already accepted, unless policyAccepted is false. */
	static LoginScreen open(boolean policyAccepted) throws Exception {
		// The device id, cache folder and policy flag are set before the activity is built, so the
		// screen sees them when it starts.
		GameServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
		new java.io.File(Consts.CATCH_DIR).getParentFile().mkdirs();
		new AppPreferences(app).savePolicyAllowed(policyAccepted);
		final LoginScreen screen = new LoginScreen();
		LoginSDKListener listeners = new LoginSDKListener();
		listeners.setLoginListener(new LoginSDKListener.LoginListener() {
			public void onSuccess(Result result) {
				screen.record("login.onSuccess", result);
			}

			public void onCancel(Result result) {
				screen.record("login.onCancel", result);
			}

			public void onFailed(Result result) {
				screen.record("login.onFailed", result);
			}
		});
		listeners.setRegisListener(new LoginSDKListener.RegisListener() {
			public void onSuccess(Result result) {
				screen.record("regis.onSuccess", result);
			}

			public void onCancel(Result result) {
				screen.record("regis.onCancel", result);
			}

			public void onFailed(Result result) {
				screen.record("regis.onFailed", result);
			}
		});
		// setup() runs create, start and resume.
		screen.controller = Robolectric.buildActivity(LoginSDK.class).setup();
		screen.activity = screen.controller.get();
		// The layout comes with the server's list of login types, after onCreate.
		Steps.waitFor(() -> screen.view("mHScLoginItem") != null);
		return screen;
	}

	<T extends View> T view(String name) {
		return activity.findViewById(Consts.getResId(activity, name, "id"));
	}

	/** The view of that name on the current page. */
	<T extends View> T page(String name) {
		// Asks the adapter for the current position's fragment; for a page that already exists
		// this gives back the existing fragment.
		Fragment page = (Fragment) LoginSDK.mViewPager.getAdapter().instantiateItem(LoginSDK.mViewPager, LoginSDK.mViewPager.getCurrentItem());
		return page.getView().findViewById(Consts.getResId(activity, name, "id"));
	}

	/** Clicks the tile of the page at that position. */
	void show(int position) {
		LinearLayout tiles = view("mHScLoginItem");
		tiles.getChildAt(position).performClick();
		// Idles the main looper so the page switch applies before the caller looks at the page.
		ShadowLooper.idleMainLooper();
	}

	void type(String field, String text) {
		EditText editText = page(field);
		editText.setText(text);
	}

	/** Waits for the next listener call and returns it as "listener.method". */
	String next() throws InterruptedException {
		Steps.waitFor(() -> events.size() > seen);
		// Events are consumed in order. Each call returns the next unseen one, waiting until it
		// arrives.
		return events.get(seen++);
	}

	Result last() {
		return results.get(results.size() - 1);
	}

	void record(String event, Result result) {
		// The result is stored before the event, so once next() sees an event, last() already
		// returns its result.
		results.add(result);
		events.add(event);
	}
}
