package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.training.emotions.view.SmileTextView;
import com.training.programs.R;

/**
 * Text message row. On top of the base placement it finds the status, time and content text views
 * and colours them and the body background for outgoing or incoming messages.
 */
public abstract class BaseMessageItemView<T> extends BaseAbstractMessageItemView<T> {
    protected TextView status;
    protected TextView time;
    protected SmileTextView content;

    public BaseMessageItemView(Context context) {
        super(context);
    }

    public BaseMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseMessageItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * super runs first so the avatar and body fields, which the styling uses, are set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        status = (TextView) findViewById(R.id.messStatus);
        time = (TextView) findViewById(R.id.messTime);
        content = (SmileTextView) findViewById(R.id.messContent);
    }

    /**
     * The gravity is set by super, then the outgoing background and colours follow. Both branches
     * set the same four things, so a re-bound view does not keep the previous side's look.
     */
    @Override
    protected void initMyMessage() {
        super.initMyMessage();
        mBodyLayout.setBackgroundResource(R.drawable.chat_item_background_outcome);
        content.setTextColor(getResources().getColor(R.color.text_color_outcome_message));
        time.setTextColor(getResources().getColor(R.color.text_color_outcome_hint));
        status.setTextColor(getResources().getColor(R.color.text_color_outcome_hint));
    }

    /**
     * Incoming counterpart of initMyMessage, using the income background and colours.
     */
    @Override
    protected void initOtherMessage() {
        super.initOtherMessage();
        mBodyLayout.setBackgroundResource(R.drawable.chat_item_background_income);
        content.setTextColor(getResources().getColor(R.color.text_color_income_message));
        time.setTextColor(getResources().getColor(R.color.text_color_income_hint));
        status.setTextColor(getResources().getColor(R.color.text_color_income_hint));
    }
}
