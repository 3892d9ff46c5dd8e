/*
 * Checks the serial top-up screen when it runs as an activity. It must refuse to submit without a
 * chosen channel and a serial, report a closed channel as a failure, report close as a cancel, and
 * finish when an extra is missing. setUp starts the test server and registers a listener on
 * LoginSDKListener that writes each callback into results, so each test reads what the screen
 * reported from that list.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.server.TopupServer;
import com.evrivel.ue4.Steps;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(GameServerRunner.class)
public class TopupSerialActivityTest {
	/**
	 * The listener callbacks fill this list while waitFor polls it, so a concurrent list is used.
	 */
	final List<String> results = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		new LoginSDKListener().setTopupSerialListener(new LoginSDKListener.TopupSerialListener() {
			public void onSuccess(String strSuc) {
				results.add("success " + strSuc);
			}

			public void onCancel() {
				results.add("cancel");
			}

			public void onFailed(String strFail) {
				results.add("failed " + strFail);
			}
		});
	}

	/** Opens the screen as the winner channel's pay does and waits for the channel list. */
	TopupSerialActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopupSerialActivity.class)
				.putExtra(Params.USER_ID, "topup-player").putExtra(Params.SERVER_ID, "3|77");
		final TopupSerialActivity activity = Robolectric.buildActivity(TopupSerialActivity.class, intent).setup().get();
		final ListView list = activity.findViewById(R.id.mLvSelectTopup);
		// Rows must not be clicked before the adapter holds every channel TopupServer offers.
		Steps.waitFor(() -> list.getAdapter().getCount() == TopupServer.channels.size());
		return activity;
	}

	View firstRow(TopupSerialActivity activity) {
		ListView list = activity.findViewById(R.id.mLvSelectTopup);
		// Builds the first row's view from the adapter; clicking it selects that channel.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void submitNeedsAChannelAndASerial() throws Exception {
		TopupSerialActivity activity = open();
		View screen = activity.getWindow().getDecorView();
		Steps.type(screen, R.id.mEtSerial, "9000000000000002");
		Steps.click(screen, R.id.mBtSubmit);
		assertEquals("Please select topup channel.", ShadowToast.getTextOfLatestToast());

		firstRow(activity).performClick();
		// The serial is cleared after a channel is chosen, so only the missing-serial check fails.
		Steps.type(screen, R.id.mEtSerial, "");
		Steps.click(screen, R.id.mBtSubmit);
		assertEquals("Please enter your serial number.", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void channelOutOfServiceIsReportedAsFailed() throws Exception {
		TopupSerialActivity activity = open();
		firstRow(activity).performClick();
		View screen = activity.getWindow().getDecorView();
		Steps.type(screen, R.id.mEtSerial, "9000000000000003");
		// Closing every channel makes the server refuse whichever channel the first row holds; the
		// finally block reopens them so later tests see open channels.
		TopupServer.closedChannels.addAll(TopupServer.channels.keySet());
		try {
			Steps.click(screen, R.id.mBtSubmit);
			Steps.waitFor(() -> results.size() == 1);
		} finally {
			TopupServer.closedChannels.clear();
		}
		// The server's refusal body reaches onFailed unchanged, after the "failed " prefix the
		// listener adds.
		assertEquals("failed {\"response\":\"Error404 - Out of service\"}", results.get(0));
	}

	@Test
	public void closeCancelsAndAMissingExtraClosesTheScreen() throws Exception {
		TopupSerialActivity activity = open();
		Steps.click(activity.getWindow().getDecorView(), R.id.mBtClose);
		assertEquals("[cancel]", results.toString());
		assertTrue(activity.isFinishing());

		// Without SERVER_ID the activity finishes during setup.
		Intent noServer = new Intent(RuntimeEnvironment.getApplication(), TopupSerialActivity.class).putExtra(Params.USER_ID, "topup-player");
		assertTrue(Robolectric.buildActivity(TopupSerialActivity.class, noServer).setup().get().isFinishing());
	}
}
