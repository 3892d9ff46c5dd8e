/*
 * Checks what the application does when it starts and when it terminates, under the
 * GameServerRunner. The running Application must be the FPSApplication, and the channel config and
 * device values it loads must read as expected. Terminating the application must replace the
 * static MiMsgAdapter with another instance.
 */
package com.syverio.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evrivel.ue4.FPSApplication;
import com.evrivel.ue4.GameActivity;
import com.mi.msg.MiMsgAdapter;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.data.utils.XGDataEnviroment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evrivel.server.GameServerRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameServerRunner.class)
public class XGApplicationTest {

	@Test
	public void appStartLoadsTheChannelConfigAndDeviceValues() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof FPSApplication);
		assertEquals("10001", XGInfo.getXGAppId());
		assertTrue(XGChannelUtil.isLoginChannel("winner"));
		assertEquals("2", XGChannelUtil.getPayPlanIdByChannelId("google"));
		assertEquals("th.zenbeno.loginsdk", XGDataEnviroment.getPackageName());
		// No imei or mac on this device: the device id is the stored uuid.
		String uuid = app.getSharedPreferences("syverio", Context.MODE_PRIVATE).getString("UUID", null);
		assertNotNull(uuid);
		assertEquals(uuid, XGDataEnviroment.getXGDeviceId());
	}

	@Test
	public void appTerminateDestroysTheChatAdapter() {
		// A known adapter is stored first so that assertNotSame can tell whether terminate swapped
		// the static field. The GameActivity is set up before onTerminate is called.
		MiMsgAdapter created = MiMsgAdapter.miMsgAdapter = new MiMsgAdapter();
		Robolectric.buildActivity(GameActivity.class).setup();
		RuntimeEnvironment.getApplication().onTerminate();
		// A fresh adapter, without an SDK, takes the destroyed one's place.
		assertNotSame(created, MiMsgAdapter.miMsgAdapter);
	}
}
