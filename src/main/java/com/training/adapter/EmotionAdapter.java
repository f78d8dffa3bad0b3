/*
 * Shows emotions as square ImageViews built in code instead of inflated. Each cell is emotionSize
 * pixels on a side with emotionPadding on every edge, and its image is scaled to fit. A tap sends
 * the cell's Emotion to the panel listener when one is set.
 */
package com.training.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.training.emotions.model.Emotion;
import com.training.emotions.model.EmotionStorage;
import com.training.emotions.view.EmotionPopupWindow;

import java.util.List;

public class EmotionAdapter extends AdjustableModelAdapter<Emotion> {

    private int emotionSize;
    private int emotionPadding;

    private EmotionPopupWindow.OnEmotionPanelActionListener onEmotionActionListener;

    public EmotionAdapter(Context context, List<Emotion> data, int emotionSize, int emotionPadding) {
        // Layout id 0 is never inflated, because getView is overridden and never calls the base
        // getView.
        super(context, data, 0);

        this.emotionSize = emotionSize;
        this.emotionPadding = emotionPadding;
    }

    public void setOnEmotionActionListener(EmotionPopupWindow.OnEmotionPanelActionListener onEmotionActionListener) {
        this.onEmotionActionListener = onEmotionActionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        final Emotion emotion = getItem(position);
        // Size, scale type and padding are set only on new cells. A reused cell already has them,
        // since every cell uses the same values.
        if (view == null) {
            view = new ImageView(getContext());

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(emotionSize, emotionSize);
            view.setLayoutParams(params);

            view.setScaleType(ImageView.ScaleType.FIT_CENTER);

            view.setPadding(emotionPadding, emotionPadding, emotionPadding, emotionPadding);
        }

        // The listener is replaced on each call, so a reused cell reports the emotion at its new
        // position. The listener field is read when the tap happens, so setting it after cells
        // exist still takes effect.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmotionActionListener != null) {
                    onEmotionActionListener.onEmotionClick(emotion);
                }
            }
        });

        EmotionStorage.getEmotionModel(getContext(), emotion.getCode());
        view.setImageDrawable(emotion.getDrawable());

        return view;
    }
}
