package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;

import com.evrivel.server.GameServer;

import org.junit.Test;

import java.util.Arrays;

public class StatisticsEventTest {

	@Test
	public void eventsReachTheServerAsSent() throws Exception {
		GameServer server = GameServer.start();
		server.statisticsEvents.clear();
		StatisticsEvent.OnEvent("login", GameServer.BASE_URL + "/statistics");
		Thread.sleep(300);
		StatisticsEvent.OnEvent("match end & score=3 ด่าน 5", GameServer.BASE_URL + "/statistics");
		for (int i = 0; i < 50 && server.statisticsEvents.size() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(Arrays.asList("login", "match end & score=3 ด่าน 5"), server.statisticsEvents);
	}
}
