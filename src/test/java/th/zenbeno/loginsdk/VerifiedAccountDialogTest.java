/*
 * Runs the binding flow as a dialog over a game activity, reusing VerifiedAccountActivityTest.fill
 * to type and submit. The listener is assigned directly to the static
 * VerifiedAccountListener.mVerifiedListener and records a success as the raw response. So the
 * first result parses as JSON whose UserID is the guest ID. The static setUserIdForVerified is
 * called before each dialog is shown; this is how the second dialog binds a different guest with
 * the H1 type.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.server.LoginServer;
import com.evrivel.ue4.GameActivity;
import com.evrivel.ue4.Steps;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameServerRunner.class)
public class VerifiedAccountDialogTest {

	@Test
	public void dialogBindsTheAccountAndTellsVerifiedAccountListener() throws Exception {
		GameServer.start();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		final List<String> results = new CopyOnWriteArrayList<>();
		VerifiedAccountListener.mVerifiedListener = new VerifiedAccountListener.VerifiedListener() {
			public void onSuccessListener(String strSuc) {
				results.add(strSuc);
			}

			public void onFailedListener(String strFail) {
				results.add("failed " + strFail);
			}
		};
		VerifiedAccountDialog dialog = new VerifiedAccountDialog(game);
		// The user and type set here are the ones the next submit binds, so the call must come
		// before the submit.
		VerifiedAccountDialog.setUserIdForVerified("guest-20001", AccountType.ACCOUNT_TYPE_W3);
		dialog.show();

		View screen = dialog.getWindow().getDecorView();
		VerifiedAccountActivityTest.fill(screen, "dialog01", "secret12", "secret12", "");
		Steps.waitFor(() -> results.size() == 1);
		assertEquals("guest-20001", new JSONObject(results.get(0)).getString("UserID"));
		// The new ID "dialog01" is stored under "w3/dialog01" and points at the guest ID.
		assertEquals("guest-20001", LoginServer.accounts.get("w3/dialog01").userId);

		// An e-mail account takes an address of more than 12 characters.
		VerifiedAccountDialog.setUserIdForVerified("guest-20002", AccountType.ACCOUNT_TYPE_H1);
		// A new dialog is built after the static values change, and its e-mail username is stored
		// under "w3/" with the full address.
		VerifiedAccountDialog email = new VerifiedAccountDialog(game);
		email.show();
		VerifiedAccountActivityTest.fill(email.getWindow().getDecorView(), "dialog02@example.com", "secret12", "secret12", "");
		Steps.waitFor(() -> results.size() == 2);
		assertEquals("guest-20002", LoginServer.accounts.get("w3/dialog02@example.com").userId);
	}
}
