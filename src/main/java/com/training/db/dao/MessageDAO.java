/*
 * Message storage scoped by owner. It reads the dialog between an owner and a companion, finds the
 * first and last message of that dialog, and queries messages still marked not sent. It also
 * deletes messages in bulk when their ids fall in a range but are missing from a given set.
 */
package com.training.db.dao;

import com.training.model.db.Message;

import java.util.Collection;
import java.util.List;

public interface MessageDAO extends OwnerDAO<Message> {

    void deleteByRecipientId(long ownerId, long chatId);

    void deleteRemovedMessages(long minMessageId, long maxMessageId,
                               Collection<Long> messageIds);

    Message getFirstMessageInChat(long ownerId, long companionId);

    Message getLastMessageInChat(long ownerId, long companionId);

    List<Message> readDialogMessages(long ownerId, long companionId);

    List<Message> readAllNotDeliveredMessages(long ownerId);

    List<Message> readAllNotDeliveredMessages(long ownerId, long companionId);
    long getLastMessageId(long ownerId);
}
