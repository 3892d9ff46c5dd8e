package com.syverio.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrivel.ue4.GameActivity;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evrivel.server.GameServerRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(GameServerRunner.class)
public class SYVERIOTest {

	@Test
	public void roleReachesTheChannelEventsAndExitReachesTheLoginChannel() throws Exception {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		RoleInfo role = new RoleInfo();
		role.setRoleId("7001");
		// The role is set before the recreate, so google's new init event already carries roleId
		// 7001.
		SYVERIO.getInstance().onEnterGame(role);
		// The game's Activity is created again (as on a configuration change): google sets up again.
		game.recreate();
		boolean initWithRole = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(XGLog.TAG)) {
			// Any matching line counts; the |= keeps a match once found.
			initWithRole |= item.msg.startsWith("onEvent 60000 google_initStart") && item.msg.endsWith("roleId: 7001");
		}
		assertTrue(initWithRole);

		// Exit reaches google's no-exiter branch when google is the login channel (the shipped
		// config names winner); the next app start loads the config again.
		Field config = XGInfo.class.getDeclaredField("config");
		config.setAccessible(true);
		((Properties) config.get(null)).setProperty("xgLoginChannel", "google");
		// An array so the lambda can count the calls.
		final int[] exits = {0};
		SYVERIO.getInstance().exit(game.get(), () -> exits[0]++, "");
		// The exit callback must run exactly once.
		assertEquals(1, exits[0]);
	}
}
