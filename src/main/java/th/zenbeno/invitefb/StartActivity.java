package th.zenbeno.invitefb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry of the invite screen: keeps the language and rotation asked for, then opens InviteFriendSDK
 * with the other extras.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Only a present extra overwrites the stored value; a missing one keeps the earlier
		// setting.
		if (intent.getStringExtra(ConstsInvite.KEY_LANGUAGE) != null)
			ConstsInvite.strSetLanguage = intent.getStringExtra(ConstsInvite.KEY_LANGUAGE);
		if (intent.getStringExtra(ConstsInvite.KEY_ROTATION) != null)
			ConstsInvite.strSetRotation = intent.getStringExtra(ConstsInvite.KEY_ROTATION);

		Intent goInviteFriendSDK = new Intent(StartActivity.this, InviteFriendSDK.class);
		// Copies every extra, then drops language and rotation, so InviteFriendSDK gets only the
		// rest. Those two live in ConstsInvite's static fields.
		goInviteFriendSDK.putExtras(intent);
		goInviteFriendSDK.removeExtra(ConstsInvite.KEY_LANGUAGE);
		goInviteFriendSDK.removeExtra(ConstsInvite.KEY_ROTATION);
		startActivity(goInviteFriendSDK);
		// This screen has no content, so it closes at once and Back skips it.
		finish();
	}
}
