/*
 * Replaces text between pairs of colons with SmileSpan images for codes that EmotionStorage
 * resolves, after first removing every SmileSpan already on the text.
 */
package com.training.emotions.view;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

import com.training.emotions.model.Emotion;
import com.training.emotions.model.EmotionStorage;

public class SmileSpannableBuilder {

    private static final char SEPARATOR = ':';

    public static void build(Context context, Spannable text, int smileIconSize) {
        // Delete SmileSpan before build new Span
        int length = text.length();
        SmileSpan[] spans = text.getSpans(0, length, SmileSpan.class);
        for (int i = 0; i < spans.length; i++) {
            text.removeSpan(spans[i]);
        }
        String plainText = text.toString();
        int index = -1;

        int start = -1;
        // if word is smile in last cycle
        boolean isSkip = false;

        // Walks from colon to colon, trying each pair of neighbouring colons as a code with both
        // colons included. For ":a::b:" the pairs are 0-2, 2-3 and 3-5; if ":a:" matches, pair 2-3
        // is skipped because its first colon closes that smile, and ":b:" is still tried.
        while(true) {
            start = index;
            index = plainText.indexOf(SEPARATOR, index + 1);
            if(index == -1) {
                break;
            }

            if(start == -1 || isSkip) {
                isSkip = false;
                continue;
            }
            String smileCode = plainText.substring(start, index + 1);

            Emotion emotion = EmotionStorage.getEmotionModel(context, smileCode);

            // Entries without a decodable image stay plain text, and their closing colon may open
            // the next code.
            if (emotion != null && emotion.getDrawable() != null) {
                text.setSpan(new SmileSpan(emotion.getDrawable(), smileIconSize), start,
                        index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                isSkip = true;
            }
        }
    }
}
