/*
 * Runs the serial top-up as a dialog over a game activity. A submit with no channel chosen is
 * refused with a toast. Once the first channel is picked, the submit reaches the server. The
 * dialog's listener then gets the server's success response, and TopupServer.credits records a
 * line ending in the user, the serial, the two values given to setUserIdForTopup and the serial's
 * amount.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.server.TopupServer;
import com.evrivel.ue4.GameActivity;
import com.evrivel.ue4.Steps;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(GameServerRunner.class)
public class TopupSerialDialogTest {

	@Test
	public void dialogCreditsTheSerialAndTellsItsListener() throws Exception {
		GameServer.start();
		// The serial is registered with a value of 50, which becomes the last field of the credit
		// line.
		TopupServer.serials.put("9000000000000004", 50);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		final List<String> results = new CopyOnWriteArrayList<>();
		TopupSerialDialog dialog = new TopupSerialDialog(game, game);
		// The static setter must run before the submit; its second and third values appear in the
		// credit line as "5" and "gem_100".
		TopupSerialDialog.setUserIdForTopup("dialog-player", "5", "gem_100");
		dialog.setTopupSerialListener(new TopupSerialDialog.TopupSerialListener() {
			public void onTopupSerialSuccessListener(String response) {
				results.add("success " + response);
			}

			public void onTopupSerialFailedListener(String response) {
				results.add("failed " + response);
			}
		});
		dialog.show();
		final ListView list = dialog.findViewById(R.id.mLvSelectTopup);
		Steps.waitFor(() -> list.getAdapter().getCount() == TopupServer.channels.size());

		Steps.type(dialog.getWindow().getDecorView(), R.id.mEtSerial, "9000000000000004");
		Steps.click(dialog.getWindow().getDecorView(), R.id.mBtSubmit);
		assertEquals("Please select topup channel.", ShadowToast.getTextOfLatestToast());
		list.getAdapter().getView(0, null, list).performClick();
		Steps.click(dialog.getWindow().getDecorView(), R.id.mBtSubmit);

		Steps.waitFor(() -> results.size() == 1);
		assertTrue(results.get(0), results.get(0).startsWith("success {\"code\":\"000\""));
		assertTrue(TopupServer.credits.toString(), TopupServer.credits.stream().anyMatch(c -> c.endsWith("|dialog-player|9000000000000004|5|gem_100|50")));
	}
}
