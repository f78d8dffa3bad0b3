package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.training.custom.view.AdjustableModelView;
import com.training.custom.view.Avatar;
import com.training.model.app.Comment;
import com.training.programs.R;
import com.training.utils.Utility;

/**
 * One comment row: author avatar, VIP badge, name, relative date and text. The avatar's click
 * listener is installed once at inflation and forwards to whatever listener is stored at click
 * time. Callers can therefore set or replace it, or leave it null, at any point.
 */
public class CommentItemView extends RelativeLayout implements AdjustableModelView<Comment> {

    private ImageView vipImageView;
    private Avatar avatar;
    private TextView name;
    private TextView date;
    private TextView content;
    private Comment model;
    private Avatar.OnAvatarClickListener onAvatarClickListener;

    public CommentItemView(Context context) {
        super(context);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        vipImageView = (ImageView) findViewById(R.id.vipImageView);
        avatar = (Avatar) findViewById(R.id.comment_avatar);
        name = (TextView) findViewById(R.id.comment_name);
        date = (TextView) findViewById(R.id.comment_date);
        content = (TextView) findViewById(R.id.comment_content);
        // A click with no stored listener is ignored.
        avatar.setOnAvatarClickListener(new Avatar.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(int id) {
                if(onAvatarClickListener!=null)
                    onAvatarClickListener.onAvatarClick(id);
            }
        });
    }

    @Override
    public void setModel(Comment model) {
        this.model = model;


        vipImageView.setVisibility(model.isVip() ? VISIBLE : INVISIBLE);
        avatar.setModel(model.getAid(), model.getPhotoThumb());
        name.setText(model.getAuthor());
        // When getDate() is null, getLlc() is passed as both the time and the second argument of
        // Utility.generateTimes.
        date.setText(", " + (Utility.generateTimes(model.getDate()==null?model.getLlc():model.getDate().getTime(), model.getLlc(), getContext())));
        content.setText(model.getContent());
    }


    @Override
    public Comment getModel() {
        return model;
    }

    /**
     * May be called before or after setModel; it takes effect on the next click.
     */
    public void setOnAvatarClickListener(Avatar.OnAvatarClickListener onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
    }
}
