package com.training.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.training.custom.view.AdjustableModelView;
import com.training.emotions.view.SmileTextView;
import com.training.model.db.Chat;
import com.training.model.db.Message;
import com.training.model.db.Profile;
import com.training.programs.R;
import com.training.utils.JsonParser;
import com.training.utils.Utility;

import java.text.ParseException;

/**
 * One row of the chat list. setModel fills the partner's avatar, online dot, name, a preview of
 * the last message and its time from a Chat, and highlights the row when it has unread messages.
 * Child views are found in onFinishInflate, which must run before setModel. The avatar click hands
 * the partner's id to a caller-supplied listener.
 */
public class ChatItemView extends RelativeLayout implements AdjustableModelView<Chat> {
    private Chat model;

    private AvatarContainerView avatarContainerView;
    private TextView name;
    private SmileTextView text;
    private TextView date;
    private ImageView online;

    public ChatItemView(Context context) {
        super(context);
    }

    public ChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarContainerView = (AvatarContainerView) findViewById(R.id.user_avatar_container);
        online = (ImageView) findViewById(R.id.chatOnline);
        name = (TextView) findViewById(R.id.chatName);
        text = (SmileTextView) findViewById(R.id.chatText);
        date = (TextView) findViewById(R.id.chatDate);
    }

    @Override
    public Chat getModel() {
        return model;
    }

    /**
     * model, its user and its last message must all be non-null.
     */
    public void setModel(Chat model) {
        this.model = model;

        Profile user = model.getUser();
        avatarContainerView.setModel(user);

        if (user.isOnline()) {
            online.setImageResource(R.drawable.online);
        } else {
            online.setImageResource(R.drawable.offline);
        }

        // The plain background is shown only when there are no new messages and the last message
        // has a non-zero id. For example, zero new messages with a last message id of 0 still gets
        // the highlight colour. setBackgroundResource(0) clears any highlight left from an earlier
        // binding.
        if (model.getNewMessagesCount() == 0 && model.getLastMessage().getId() != 0) {
            setBackgroundResource(0);
        } else {
            setBackgroundColor(Color.rgb(232, 242, 254));
        }

        // Falls back to the login when the display name is empty.
        name.setText((user.getName()).equals("")?user.getLogin():user.getName());
        Message lastMessage = model.getLastMessage();

        // Text messages are shown with smiley spans; stickers become an italic label. Any other
        // type leaves the preview text from an earlier binding.
        switch (lastMessage.getType()) {
            case MESSAGE:
                text.setSpannableText(lastMessage.getContent());
                break;
            case STICKER:
                text.setText(Html.fromHtml("<i>" + getContext().getString(R.string.chat_type_sticker) + "</i>"));
                break;
        }

        // The message time is parsed with JsonParser's shared format. On a ParseException the date
        // view keeps its previous text.
        try {
            date.setText(Utility.generateTime(JsonParser.sdf.parse(lastMessage.getTime()).getTime(), getContext()));
        } catch (ParseException e) {
        }
    }

    public void setAvatarClickListener(final OnAvatarClickListener avatarClickListener) {
        avatarContainerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is read at click time, so after a re-bind the listener reports the
                // current chat partner.
                avatarClickListener.onClick(getModel().getUser().getId());
            }
        });
    }

    public interface OnAvatarClickListener {
        void onClick(long uid);
    }
}
