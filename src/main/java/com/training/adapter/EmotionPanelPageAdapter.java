package com.training.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.training.emotions.view.EmotionPopupWindow;
import com.training.programs.R;
import com.training.view.AbstractEmotionPanelPageView;

/**
 * The two pages of the emotion panel: 0 the smiles (with backspace), 1 the stickers. Each page
 * is inflated from its layout, whose root is the page view, gets the panel listener and is then
 * filled by init().
 */
public class EmotionPanelPageAdapter extends PagerAdapter {

    private static final int[] PAGE_LAYOUTS = {
            R.layout.fragment_emotion_panel_smiles,
            R.layout.fragment_emotion_panel_stickers
    };

    private Context mContext;
    private EmotionPopupWindow.OnEmotionPanelActionListener mOnEmotionPanelActionListener;

    public EmotionPanelPageAdapter(Context context,
            EmotionPopupWindow.OnEmotionPanelActionListener listener) {
        mContext = context;
        mOnEmotionPanelActionListener = listener;
    }

    @Override
    public int getCount() {
        return PAGE_LAYOUTS.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AbstractEmotionPanelPageView page = (AbstractEmotionPanelPageView) LayoutInflater
                .from(mContext).inflate(PAGE_LAYOUTS[position], container, false);
        // init() hands the listener on to the grid adapter, so it must be set first.
        page.setOnSmilePanelActionListener(mOnEmotionPanelActionListener);
        page.init();
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
