package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.server.TopupServer;
import com.evrivel.ue4.GameActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameServerRunner.class)
public class CheckOTPTest {

	@Test
	public void checkGives9999OnlyWhenTheServerAsksForAnOtp() throws Exception {
		GameServer.start();
		TopupServer.otpUsers.add("otp-player");
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Consts.setUpSystem(game);
		final List<Integer> results = new CopyOnWriteArrayList<>();
		new LoginSDKListener().setOTPListener(results::add);

		new CheckOTP().startCheckOTP(game, "otp-player", "1.0.3");
		TopupUi.waitFor(() -> results.size() == 1);
		new CheckOTP().startCheckOTP(game, "plain-player", "1.0.3");
		TopupUi.waitFor(() -> results.size() == 2);
		assertEquals(Arrays.asList(9999, 0), results);
	}
}
