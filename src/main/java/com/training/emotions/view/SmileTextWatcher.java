/*
 * Makes a smile image delete as one unit in an EditText: before an edit it records each SmileSpan
 * the replaced range overlaps, and after the edit it removes those spans and deletes whatever text
 * they still cover.
 */
package com.training.emotions.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.LinkedList;

public class SmileTextWatcher implements TextWatcher {

    private EditText editText;
    private LinkedList<SmileSpan> removedSmiles = new LinkedList<>();

    public SmileTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (count != 0) {
            int end = start + count;
            Editable message = editText.getEditableText();
            SmileSpan[] list = message.getSpans(start, end, SmileSpan.class);

            for (SmileSpan span : list) {
                int spanStart = message.getSpanStart(span);
                int spanEnd = message.getSpanEnd(span);
                // getSpans also returns spans that only touch the range; this test keeps real
                // overlaps, so deleting the character at 4 leaves a span at [1,4) alone.
                if (spanStart < end && spanEnd > start) {
                    removedSmiles.addFirst(span);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Editable message = editText.getEditableText();
        for (SmileSpan span : removedSmiles) {
            int start = message.getSpanStart(span);
            int end = message.getSpanEnd(span);
            // The span is removed before the delete, so the watcher calls that the delete triggers
            // no longer find it; when the edit already removed all its text, start equals end and
            // nothing is left to delete.
            message.removeSpan(span);
            if (start != end) {
                message.delete(start, end);
            }
        }
        removedSmiles.clear();
    }
}
