package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;

import com.evrivel.server.GameServer;

import org.junit.Test;

import java.util.Arrays;

public class StatisticsEventTest {

	@Test
	public void eventsReachTheServerAsSent() throws Exception {
		GameServer server = GameServer.start();
		// The server is shared by the whole run, so earlier events are cleared.
		server.statisticsEvents.clear();
		// Each event is sent on a thread of its own: the second waits for the first to arrive.
		StatisticsEvent.OnEvent("login", GameServer.BASE_URL + "/statistics");
		// Waits at most 250 × 20 ms = 5 s.
		for (int i = 0; i < 250 && server.statisticsEvents.isEmpty(); i++) {
			Thread.sleep(20);
		}
		StatisticsEvent.OnEvent("match end & score=3 ด่าน 5", GameServer.BASE_URL + "/statistics");
		for (int i = 0; i < 250 && server.statisticsEvents.size() < 2; i++) {
			Thread.sleep(20);
		}
		// Text with &, = and Thai must arrive unchanged.
		assertEquals(Arrays.asList("login", "match end & score=3 ด่าน 5"), server.statisticsEvents);
	}
}
