/*
 * One page of the emotion panel that shows smile-type emotions in a grid, with a delete button
 * that reports a backspace. onFinishInflate finds the children, and init then wires the button and
 * the adapter using the listener inherited from AbstractEmotionPanelPageView. This means init must
 * follow inflation, and the listener should be set before init.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.training.adapter.EmotionAdapter;
import com.training.emotions.model.Emotion;
import com.training.emotions.model.EmotionStorage;
import com.training.programs.R;

public class SmilePagePanelView extends AbstractEmotionPanelPageView {

    private View removeImageView;
    private GridView gridView;

    public SmilePagePanelView(Context context) {
        super(context);
    }

    public SmilePagePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmilePagePanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmilePagePanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        // The backspace handler reads the listener at click time, so a listener assigned after
        // init still receives backspaces.
        removeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmotionPanelActionListener != null) {
                    mOnEmotionPanelActionListener.onBackspace(v);
                }
            }
        });

        gridView = (GridView) findViewById(R.id.stickerGridView);
        EmotionAdapter adapter = new EmotionAdapter(getContext(), EmotionStorage.getEmotionList(getContext(), Emotion.Type.SMILE),
                getResources().getDimensionPixelSize(R.dimen.smile_panel_icon_size),
                getResources().getDimensionPixelSize(R.dimen.smile_panel_icon_padding));
        // The adapter instead gets the listener value current at this moment, so a listener
        // assigned after init does not reach taps on grid items.
        adapter.setOnEmotionActionListener(mOnEmotionPanelActionListener);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        removeImageView = findViewById(R.id.removeSmileImageView);
        gridView = (GridView) findViewById(R.id.stickerGridView);
    }
}
