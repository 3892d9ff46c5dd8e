/*
 * A full-screen translucent dialog that wraps an EditText supplied by the caller, shows a title
 * above it and a Confirm button beside it, and returns the typed text to the native game side. The
 * constructor only stores settings. onCreate builds the layout, maps the engine's input mode,
 * input flag and return type codes to Android input type and IME options, and caps the length.
 * Confirm, a tap on the root view and an IME action all go through sendTextValueToEngine, which
 * may mask words with the filter, hides the keyboard, dismisses, then hands the text to
 * GameActivity.
 */
package com.evrivel.ue4;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditBoxDialog extends Dialog {

	/**
	 * Supplied by the constructor, not created here; onCreate adds it to this dialog's layout, so
	 * it must not already have a parent view when the dialog is first shown.
	 */
	private EditText mInputEditText;
	private TextView mTextViewTitle;
	private Button mButton;

	private boolean mIsMultiline;
	private String mTitle;
	private String mMessage;
	private int mMaxLength;

	// EditBoxInputMode
	private final int kEditBoxInputModeAny = 0;
	private final int kEditBoxInputModeEmailAddr = 1;
	private final int kEditBoxInputModeNumeric = 2;
	private final int kEditBoxInputModePhoneNumber = 3;
	private final int kEditBoxInputModeUrl = 4;
	private final int kEditBoxInputModeDecimal = 5;
	private final int kEditBoxInputModeSingleLine = 6;

	// EditBoxInputFlag
	private final int kEditBoxInputFlagPassword = 0;
	private final int kEditBoxInputFlagSensitive = 1;
	private final int kEditBoxInputFlagInitialCapsWord = 2;
	private final int kEditBoxInputFlagInitialCapsSentence = 3;
	private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

	/**
	 * Raw engine codes stored by the constructor; onCreate maps them through the constant tables
	 * above.
	 */
	private int mInputMode;
	private int mInputFlag;

	/**
	 * These are fields, not locals, so a code that matches no case keeps the earlier value, which
	 * is 0 on first creation and so adds no bits.
	 */
	private int mInputFlagConstraints;
	private int mInputModeContraints;

	private int mReturnType;

	// KeyboardReturnType
	private final int kKeyboardReturnTypeDefault = 0;
	private final int kKeyboardReturnTypeDone = 1;
	private final int kKeyboardReturnTypeSend = 2;
	private final int kKeyboardReturnTypeSearch = 3;
	private final int kKeyboardReturnTypeGo = 4;

	private SensitivewordFilter mFilter;
	/**
	 * Masking happens only when this is true and a filter has been set; it starts as true.
	 */
	private boolean mShouldFilteSensitiveWord = true;

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
	}

	/**
	 * Scales by screen density and rounds, e.g. 10 dip at density 2.75 gives 27.5, which rounds to
	 * 28 px.
	 */
	private int convertDipsToPixels(float fDips) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return Math.round(fDips * scale);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Half-transparent black backdrop behind the dialog content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));

		LinearLayout dialogRootView = new LinearLayout(getContext());
		dialogRootView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mTextViewTitle = new TextView(getContext());
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams.leftMargin = linearLayoutParams.rightMargin = convertDipsToPixels(10);
		mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

		dialogRootView.addView(mTextViewTitle, linearLayoutParams);

		LinearLayout dialogMessageLinearLayout = new LinearLayout(getContext());
		dialogMessageLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams messageLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Zero width with weight 1 lets the field take all the row width the button leaves.
		LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		editTextParams.leftMargin = editTextParams.rightMargin = convertDipsToPixels(10);

		dialogMessageLinearLayout.addView(mInputEditText, editTextParams);

		mButton = new Button(getContext());
		mButton.setText("Confirm");
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				sendTextValueToEngine();
			}
		});

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.rightMargin = convertDipsToPixels(30);
		dialogMessageLinearLayout.addView(mButton, buttonParams);

		dialogRootView.addView(dialogMessageLinearLayout, messageLinearLayoutParams);
		// A tap on the root area outside the title and the row submits the current text, the same
		// as Confirm.
		dialogRootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTextValueToEngine();
			}
		});

		setContentView(dialogRootView, viewLayout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mTextViewTitle.setText(mTitle);
		mInputEditText.setText(mMessage);

		// Starting from the field's existing options keeps whatever the caller already set on it.
		int currentImeOptions = mInputEditText.getImeOptions();
		currentImeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;

		switch (mInputMode) {
		// Any allows multiple lines, while SingleLine is the plain text class with no multi-line
		// flag.
		case kEditBoxInputModeAny:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			break;
		case kEditBoxInputModeEmailAddr:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case kEditBoxInputModeNumeric:
			mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case kEditBoxInputModePhoneNumber:
			mInputModeContraints = InputType.TYPE_CLASS_PHONE;
			break;
		case kEditBoxInputModeUrl:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case kEditBoxInputModeDecimal:
			mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case kEditBoxInputModeSingleLine:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT;
			break;
		default:
			break;
		}

		// override for multi-line mask
		if (mIsMultiline) {
			mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}

		// The flag bits are ORed onto the mode bits, e.g. mode 1 with flag 3 gives the text class,
		// the email variation and sentence capitals.
		switch (mInputFlag) {
		case kEditBoxInputFlagPassword:
			mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case kEditBoxInputFlagSensitive:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		case kEditBoxInputFlagInitialCapsWord:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			break;
		case kEditBoxInputFlagInitialCapsSentence:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case kEditBoxInputFlagInitialCapsAllCharacters:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		default:
			break;
		}

		mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);

		// A return type that matches no case falls back to IME_ACTION_NONE, the same as Default.
		switch (mReturnType) {
		case kKeyboardReturnTypeDefault:
			mInputEditText.setImeOptions(currentImeOptions | EditorInfo.IME_ACTION_NONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			break;
		case kKeyboardReturnTypeDone:
			mInputEditText.setImeOptions(currentImeOptions | EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			break;
		case kKeyboardReturnTypeSend:
			mInputEditText.setImeOptions(currentImeOptions | EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			break;
		case kKeyboardReturnTypeSearch:
			mInputEditText.setImeOptions(currentImeOptions | EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			break;
		case kKeyboardReturnTypeGo:
			mInputEditText.setImeOptions(currentImeOptions | EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			break;
		default:
			mInputEditText.setImeOptions(currentImeOptions | EditorInfo.IME_ACTION_NONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			break;
		}

		// Zero or a negative value means no limit; when a limit is set, this replaces any filters
		// the field already had.
		if (mMaxLength > 0) {
			mInputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
		}

		// Request focus and open the keyboard after a 20ms delay
		Handler delayRequestFocus = new Handler();
		// The delay lets the window attach, so requestFocus and showSoftInput act on a live view;
		// the cursor goes to the end of the preset message.
		delayRequestFocus.postDelayed(new Runnable() {
			@Override
			public void run() {
				mInputEditText.requestFocus();
				mInputEditText.setSelection(mInputEditText.length());
				openKeyboard();
			}
		}, 20);

		mInputEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any real IME action without a key event submits. The Enter key calls this for its
				// key-down and its key-up (with the field's action id on a single line), so only
				// the key-down submits, and the key-up does not submit a second time.
				if (event == null ? actionId != EditorInfo.IME_NULL : event.getAction() == KeyEvent.ACTION_DOWN) {
					sendTextValueToEngine();
					return true;
				}
				return false;
			}
		});
	}

	public void openKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mInputEditText, 0);
	}

	/**
	 * Reads the field text and, when both a filter is set and filtering is on, masks it before
	 * reporting.
	 */
	public void sendTextValueToEngine() {
		String editValue = mInputEditText.getText().toString();
		String trueValue = editValue;
		if (mFilter != null && mShouldFilteSensitiveWord) {
			trueValue = mFilter.replaceSensitiveWord(editValue, 2, "**");
		}

		// Hiding the keyboard before dismiss uses the field's window token while the field is
		// still attached.
		closeKeyboard();
		dismiss();

		// Reports success (true) with the possibly masked text to the native side.
		GameActivity.Get().nativeVirtualKeyboardResult(true, trueValue);
	}

	/**
	 * Only stores the arguments; the widgets are built in onCreate on the first show, so the
	 * title, message and codes must be final by then.
	 */
	public EditBoxDialog(Context context, EditText editText, String title, String message, int inputMode, int inputFlag, int returnType, int maxLength) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mTitle = title;
		mMessage = message;
		mInputMode = inputMode;
		mInputFlag = inputFlag;
		mReturnType = returnType;
		mMaxLength = maxLength;
		mInputEditText = editText;
		Log.d("KKK", "EditBoxDialog onCreated");
	}

	@Override
	public void show() {
		// onCreate runs only on the first show, so this repeat gives later shows focus and the
		// keyboard as well.
		super.show();

		// Request focus and open the keyboard after a 20ms delay
		Handler delayRequestFocus = new Handler();
		delayRequestFocus.postDelayed(new Runnable() {
			@Override
			public void run() {
				mInputEditText.requestFocus();
				mInputEditText.setSelection(mInputEditText.length());
				openKeyboard();
			}
		}, 20);
	}

	/**
	 * Passing null turns masking off, whatever setShouldFilteSensitiveword was given.
	 */
	public void setBanFilter(SensitivewordFilter filter) {
		Log.d("KKK", "EditBoxDialog setBanFilter");
		mFilter = filter;
	}

	public void setShouldFilteSensitiveword(boolean shouldFilte) {
		mShouldFilteSensitiveWord = shouldFilte;
	}
}
