/*
 * Shows the emotion panel as a full-width popup at the bottom of a window, with a two-page pager
 * (page 0 smiles, page 1 stickers) and two tab icons. Tapping a tab and swiping both end in
 * moveToSmilePage or moveToStickerPage, which keep the pager page and the active and inactive tab
 * backgrounds in step. Taps on emotions and backspace are handled by the page adapter, which
 * receives the listener passed to the constructor.
 */
package com.training.emotions.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.training.adapter.EmotionPanelPageAdapter;
import com.training.emotions.model.Emotion;
import com.training.programs.R;

public class EmotionPopupWindow extends PopupWindow {

    /**
     * Callbacks handed down to the page adapter, one for each emotion tap and one for the
     * backspace key.
     */
    public interface OnEmotionPanelActionListener {
        void onEmotionClick(Emotion emotion);
        void onBackspace(View view);
    }

    private Context mContext;
    /**
     * Last height passed to super; starts at 0.
     */
    private int mHeight = 0;

    private ImageView smileActionImageView, stickerActionImageView;
    private ViewPager viewPager;
    private OnEmotionPanelActionListener onEmotionPanelActionListener;

    public EmotionPopupWindow(Context context, OnEmotionPanelActionListener listener) {
        super(context);
        // Both fields must be set before createCustomView runs, because it reads them to build the
        // adapter.
        this.mContext = context;
        onEmotionPanelActionListener = listener;
        View customView = createCustomView(mContext);
        setContentView(customView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the soft keyboard requested visible while the popup is shown.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setBackgroundDrawable(null);
    }

    private View createCustomView(Context context) {
        View view = View.inflate(context, R.layout.fragment_emotion_panel, null);

        smileActionImageView = (ImageView) view.findViewById(R.id.smileImageView);
        stickerActionImageView = (ImageView) view.findViewById(R.id.stickerImageView);
        viewPager = (ViewPager) view.findViewById(R.id.emotionViewPager);

        EmotionPanelPageAdapter adapter = new EmotionPanelPageAdapter(mContext,
                onEmotionPanelActionListener);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        moveToSmilePage(false);
                        break;
                    case 1:
                        moveToStickerPage(false);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        smileActionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToSmilePage(true);
            }
        });
        stickerActionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToStickerPage(true);
            }
        });

        return view;
    }

    private void moveToSmilePage(boolean animate) {
        // Changes page only when needed; the tab backgrounds are reset either way.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, animate);
        }
        smileActionImageView.setBackgroundResource(R.color.background_emotion_action_panel_active);
        stickerActionImageView.setBackgroundResource(R.color
                .background_emotion_action_panel_inactive);
    }

    private void moveToStickerPage(boolean animate) {
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1, animate);
        }
        stickerActionImageView.setBackgroundResource(R.color
                .background_emotion_action_panel_active);
        smileActionImageView.setBackgroundResource(R.color
                .background_emotion_action_panel_inactive);
    }

    public void showAtBottom(View rootView) {
        // Anchors to the window that holds rootView, at its bottom edge, with no offset.
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void setHeight(int height) {
        // Calls super only when the value changes; because mHeight starts at 0, a first call with
        // 0 is skipped as well.
        if (mHeight != height) {
            super.setHeight(height);
            mHeight = height;
        }
    }
}
