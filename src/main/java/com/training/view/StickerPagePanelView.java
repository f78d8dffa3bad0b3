/*
 * One page of the emotion panel that shows sticker-type emotions in a grid. onFinishInflate finds
 * the grid. init then fills it with an EmotionAdapter built from the stored sticker list and the
 * sticker icon size and padding dimensions, so init must run after inflation.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.training.adapter.EmotionAdapter;
import com.training.emotions.model.Emotion;
import com.training.emotions.model.EmotionStorage;
import com.training.programs.R;

public class StickerPagePanelView extends AbstractEmotionPanelPageView {

    private GridView gridView;

    public StickerPagePanelView(Context context) {
        super(context);
    }

    public StickerPagePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerPagePanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StickerPagePanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {

        gridView = (GridView) findViewById(R.id.stickerGridView);
        EmotionAdapter adapter = new EmotionAdapter(getContext(), EmotionStorage.getEmotionList(getContext(), Emotion.Type.STICKER),
                getResources().getDimensionPixelSize(R.dimen.sticker_panel_icon_size),
                getResources().getDimensionPixelSize(R.dimen.sticker_panel_icon_padding));
        // The adapter keeps the inherited listener as it is now, so the listener must be set on
        // this page before init or sticker taps go unreported.
        adapter.setOnEmotionActionListener(mOnEmotionPanelActionListener);
        adapter.setOnEmotionActionListener(mOnEmotionPanelActionListener);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gridView = (GridView) findViewById(R.id.stickerGridView);
    }
}
