/*
 * Loads one page of chats from MessageService and mirrors it into the local database before
 * returning it. Loading page 1 first clears the stored chats for the current profile, so a refresh
 * starting at page 1 replaces the cache while later pages add to it. Each chat is saved together
 * with its last message and the profiles that message and chat refer to.
 */
package com.training.task;

import android.content.Context;

import com.training.db.service.ChatDBService;
import com.training.db.service.MessageDBService;
import com.training.db.service.ProfileDBService;
import com.training.model.db.Chat;
import com.training.model.db.Message;
import com.training.service.MessageService;
import com.training.utils.TempData;

import java.util.List;

public class UpdateChatListTask extends BaseServerTask<Integer, Void, List<Chat>> {
    public UpdateChatListTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected List<Chat> doExecute(Integer... args) throws Exception {
        // args[0] is the page number; a null argument fails on unboxing with NullPointerException.
        int selectedPage = args[0];
        MessageService messageService = new MessageService(mContext);
        List<Chat> chats = messageService.loadChatPage(selectedPage, TempData.getInstance().getToken());
        // save in local storage
        updateChatCache(chats, selectedPage);
        // The cache is written before the list is returned, so a database error there makes the
        // task fail even though the server load succeeded.
        return chats;
    }

    private void updateChatCache(List<Chat> chats, int selectedPage) {
        ChatDBService chatDBService = new ChatDBService(mContext);
        // Clearing uses the id of TempData's current profile, so that profile must already be set
        // whenever page 1 is loaded.
        if (selectedPage == 1) {
            // reset chat data
            chatDBService.deleteAll(TempData.getInstance().getMyProfile().getId());
        }
        MessageDBService messageDBService = new MessageDBService(mContext);
        ProfileDBService profileDBService = new ProfileDBService(mContext);
        for (Chat c : chats) {
            chatDBService.saveModel(c);
            // Each chat must carry a last message. Its sender, recipient and owner profiles are
            // stored alongside the chat's user so the cached chat can be shown with those
            // profiles.
            Message lastMessage = c.getLastMessage();
            messageDBService.saveModel(lastMessage);
            profileDBService.saveModel(lastMessage.getSender());
            profileDBService.saveModel(lastMessage.getRecipient());
            profileDBService.saveModel(lastMessage.getOwner());
            profileDBService.saveModel(c.getUser());
        }
    }

    public interface OnFinishListener extends BaseServerTask.OnFinishListener<List<Chat>> {
    }
}
