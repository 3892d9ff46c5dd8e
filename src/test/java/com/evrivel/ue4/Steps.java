package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.FacebookActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** What the tests do as the engine, Android or a user would: wait, read the engine's log, open started screens, type and click. */
public class Steps {

	/** Runs the main looper until the condition holds, failing after 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is set once. Sleeping between rounds lets background threads move on.
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
			// Idles first, so posted work runs before each check.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			// A failing assert is the only way out besides the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** What the engine received, in order. */
	public static List<String> engine() {
		// Read afresh on every call; holds every line since the log was last cleared.
		return ShadowLog.getLogsForTag("Engine").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** Waits for the engine to receive a line that starts with prefix and returns the first such line. */
	public static String awaitEngine(String prefix) throws InterruptedException {
		waitFor(() -> engine().stream().anyMatch(line -> line.startsWith(prefix)));
		// waitFor returned, so a matching line exists for get().
		return engine().stream().filter(line -> line.startsWith(prefix)).findFirst().get();
	}

	/** Waits for from to start a screen of that class (screens of other classes may come first) and starts it. */
	public static <T extends Activity> T started(Activity from, Class<T> type) throws InterruptedException {
		// A one-element array, because the lambda cannot assign a local variable.
		final Intent[] intent = new Intent[1];
		waitFor(() -> {
			// Started intents of other classes are consumed and dropped. The loop stops at the
			// first match.
			for (Intent next; intent[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
				intent[0] = next.getComponent().getClassName().equals(type.getName()) ? next : null;
			}
			return intent[0] != null;
		});
		// The matched screen is built and run through setup.
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	/** Runs the screen of that class that activity started for a result (a sign-in or a dialog) and hands back its result, or a cancel. */
	public static void answer(Activity activity, Class<? extends Activity> screen, boolean cancel) {
		// Takes the next start-for-result and fails if it is for another screen.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		ShadowActivity result = shadowOf(Robolectric.buildActivity(screen, request.intent).setup().get());
		// A cancel sends RESULT_CANCELED with no data; otherwise the screen's own code and intent.
		shadowOf(activity).receiveResult(request.intent, cancel ? Activity.RESULT_CANCELED : result.getResultCode(), cancel ? null : result.getResultIntent());
		// Delivers the work that onActivityResult posted.
		ShadowLooper.idleMainLooper();
	}

	/** Lets the Facebook stand-in answer what the activity started for a result. */
	public static void answerFacebook(Activity activity) {
		answer(activity, FacebookActivity.class, false);
	}

	/**
	 * id must name an EditText inside root.
	 */
	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Runs the click's posted work before returning.
		ShadowLooper.idleMainLooper();
	}
}
