/*
 * Checks what the engine receives from EditBoxDialog. Each test starts a fresh GameActivity, opens
 * dialogs around new EditTexts, types, confirms in one way, and compares the "Engine" log lines.
 * The cases cover the confirm control, the send action, a tap outside the input, one Enter press
 * in two input modes, sensitive-word replacement on and off, and the input types that the password
 * and numeric modes set.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evrivel.server.GameServerRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(GameServerRunner.class)
public class EditBoxDialogTest {

	private GameActivity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Cleared after startup so only the dialogs' lines are compared.
		ShadowLog.clear();
	}

	/** Opens the dialog as the engine does and types the text into its EditText. */
	private EditBoxDialog open(EditText editText, String typed, SensitivewordFilter filter, boolean filtering) {
		EditBoxDialog dialog = new EditBoxDialog(game, editText, "Chat", "", 0, 1, 2, 40);
		if (filter != null) {
			dialog.setBanFilter(filter);
		}
		dialog.setShouldFilteSensitiveword(filtering);
		dialog.show();
		// Runs the main-thread work posted by show() before the text is typed.
		ShadowLooper.idleMainLooper();
		editText.setText(typed);
		return dialog;
	}

	@Test
	public void confirmActionKeyAndOutsideTapSendTheText() {
		EditText first = new EditText(game);
		EditBoxDialog dialog = open(first, "hello team", null, true);
		((ViewGroup) first.getParent()).getChildAt(1).performClick();
		assertFalse(dialog.isShowing());

		EditText second = new EditText(game);
		dialog = open(second, "on my way", null, true);
		second.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertFalse(dialog.isShowing());

		EditText third = new EditText(game);
		dialog = open(third, "gg", null, true);
		((View) third.getParent().getParent()).performClick();
		assertFalse(dialog.isShowing());

		assertEquals(Arrays.asList("nativeVirtualKeyboardResult(true, hello team)",
				"nativeVirtualKeyboardResult(true, on my way)", "nativeVirtualKeyboardResult(true, gg)"), Steps.engine());
	}

	@Test
	public void oneEnterPressSendsTheTextOnceOnSingleAndMultiLineBoxes() {
		// Each mode gets one down and one up Enter event, and exactly one line per mode is
		// expected, so sending on both key actions would show as an extra line.
		for (int inputMode : new int[] { 6, 0 }) {
			EditText editText = new EditText(game);
			new EditBoxDialog(game, editText, "Chat", "", inputMode, 3, 0, 0).show();
			ShadowLooper.idleMainLooper();
			editText.setText("need ammo");
			editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		}
		assertEquals(Arrays.asList("nativeVirtualKeyboardResult(true, need ammo)",
				"nativeVirtualKeyboardResult(true, need ammo)"), Steps.engine());
	}

	@Test
	public void sensitiveWordsComeBackReplacedOnlyWhenFiltering() {
		// With both "noob" and "noobs" listed, the filtered line shows "noobs" replaced whole by
		// **, not as "**s".
		SensitivewordFilter filter = new SensitivewordFilter(new String[] { "noob", "noobs", "cheat" });
		EditText filtered = new EditText(game);
		open(filtered, "noobs cheat a lot", filter, true);
		filtered.onEditorAction(EditorInfo.IME_ACTION_SEND);

		EditText raw = new EditText(game);
		open(raw, "noobs cheat a lot", filter, false);
		raw.onEditorAction(EditorInfo.IME_ACTION_SEND);

		assertEquals(Arrays.asList("nativeVirtualKeyboardResult(true, ** ** a lot)",
				"nativeVirtualKeyboardResult(true, noobs cheat a lot)"), Steps.engine());
	}

	@Test
	public void passwordAndNumericModesReachTheEditText() {
		EditText password = new EditText(game);
		new EditBoxDialog(game, password, "Password", "", 6, 0, 1, 16).show();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		EditText amount = new EditText(game);
		new EditBoxDialog(game, amount, "Amount", "", 2, 1, 1, 6).show();
		// Only the class bits are compared, so variation or flag bits do not matter.
		assertEquals(InputType.TYPE_CLASS_NUMBER, amount.getInputType() & InputType.TYPE_MASK_CLASS);
	}
}
