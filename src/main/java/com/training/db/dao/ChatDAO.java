/*
 * Chat access scoped by owner, plus bulk removal of chats whose last message id falls outside a
 * known set.
 */
package com.training.db.dao;

import com.training.model.db.Chat;

import java.util.Collection;

public interface ChatDAO extends OwnerDAO<Chat> {

    void deleteRemovedChats(long minLastMessageId, long maxLastMessageId,
                            Collection<Long> lastMessageIds);
}
