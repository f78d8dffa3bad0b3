/*
 * Binds a stored direct Message to the shared text message row. It turns the delivery status into
 * a label, parses the time string, and reads sender details from the attached sender and owner
 * users.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;

import com.training.model.db.Message;
import com.training.programs.R;
import com.training.utils.JsonParser;
import com.training.utils.Utility;

import java.text.ParseException;

public class MessageItemView extends BaseMessageItemView<Message> {

    public MessageItemView(Context context) {
        super(context);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setModel(Message model) {
        super.setModel(model);

        int statusStringId;
        // SENT maps to the not-read label, READ to read and NOT_SENT to not-sent; any other status
        // gives resource id 0.
        switch (model.getStatus()) {
            case SENT:
                statusStringId = R.string.not_read;
                break;
            case READ:
                statusStringId = R.string.read;
                break;
            case NOT_SENT:
                statusStringId = R.string.not_sent;
                break;
            default:
                statusStringId = 0;
                break;
        }

        status.setText(statusStringId);
        content.setSpannableText(model.getContent());
        try {
            // The time is stored as text and parsed with JsonParser.sdf before formatting; a null
            // time leaves the field empty.
            time.setText(model.getTime() == null ? null : Utility.generateTimes(JsonParser.sdf.parse(model.getTime()).getTime(), 0L, getContext()));
        } catch (ParseException e) {
            time.setText("");
        }
    }

    @Override
    protected long getSenderUserId() {
        return mModel.getSender().getId();
    }

    @Override
    protected Author getAuthor() {
        // The own-message side is chosen when the sender id equals the owner id; otherwise the
        // message is drawn as the other party's.
        return mModel.getSender().getId() == mModel.getOwner().getId() ? Author.I : Author.OTHER;
    }

    @Override
    protected String getSenderPhotoUrl() {
        return mModel.getSender().getPhoto();
    }

    @Override
    protected boolean isSenderVip() {
        return mModel.getSender().isVip();
    }

}
