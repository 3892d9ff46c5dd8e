import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program as Android and the engine would: the game server stand-in, then the
 * application and GameActivity under Robolectric; prints what the engine received.
 * Run by the README's start command (mvn test -Dtest=GameStart).
 */
@RunWith(GameServerRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		// Started before the activity, so requests made during setup reach it.
		GameServer.start();
		System.out.println("Game server stand-in on " + GameServer.BASE_URL);
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		// True only if Get() returns the instance built here.
		System.out.println("GameActivity running: " + (GameActivity.Get() == game.get()));
		// Runs queued main-thread work so posted engine calls are logged before reading.
		ShadowLooper.idleMainLooper();
		// Full teardown, so the pause, stop and destroy callbacks run too.
		game.pause().stop().destroy();
		System.out.println("Engine log:");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
			System.out.println("  " + item.msg);
		}
	}
}
