/*
 * Checks that GroupMessageDao stores chat messages and finds them again by message id. The test
 * inserts the same object twice under ids 41 and 42, expects one row back for 41, and expects
 * nothing for -1.
 */
package com.mi.mimsgsdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mi.mimsgsdk.database.pojo.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evrivel.server.GameServerRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(GameServerRunner.class)
public class GroupMessageDaoTest {

	@Test
	public void insertedMessageIsQueriedBackByItsId() {
		// The context has to be set before getInstance is used.
		GroupMessageDao.setContext(RuntimeEnvironment.getApplication());
		ChatMessage message = new ChatMessage();
		message.msgId = 41;
		message.from = "alice";
		message.to = "room7";
		message.bodyType = 1;
		message.body = "gg";
		GroupMessageDao.getInstance().insert(message);
		// The object is reused with a new id, so the second insert adds a second row.
		message.msgId = 42;
		GroupMessageDao.getInstance().insert(message);

		List<ChatMessage> found = GroupMessageDao.getInstance().query(41);
		assertEquals(1, found.size());
		assertEquals("alice room7 1 gg", found.get(0).from + " " + found.get(0).to + " " + found.get(0).bodyType + " " + found.get(0).body);
		assertTrue(GroupMessageDao.getInstance().query(-1).isEmpty());
	}
}
