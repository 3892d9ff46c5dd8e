package th.zenbeno.loginsdk;

import android.os.Bundle;

/**
 * The forgot-password page of a login row: the web screen on its "forgot_password_url" extra.
 */
public class ForgotPasswordActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the web screen finds its page under "url".
		getIntent().putExtra("url", getIntent().getStringExtra(Consts.KEY_FORGOT_PASSWORD_FOR_ACTIVITY));
		super.onCreate(savedInstanceState);
	}
}
