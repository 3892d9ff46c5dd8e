/*
 * Stores chat messages and lists those with a given message id.
 */
package com.mi.mimsgsdk.database;

import com.mi.mimsgsdk.database.pojo.ChatMessage;

import java.util.List;

public interface IMessageDao {
    void insert(ChatMessage chatMessage);

    List<ChatMessage> query(long msgId);
}
