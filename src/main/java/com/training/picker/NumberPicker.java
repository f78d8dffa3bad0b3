package com.training.picker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A whole number chosen in a range: a "+" button above the value and a "-" button below it.
 * The buttons step by one and wrap around at the ends of the range (after the largest value
 * comes the smallest); holding a button keeps stepping. The value can also be typed; a typed
 * number outside the range is not taken, and the picker shows its current value again.
 */
public class NumberPicker extends LinearLayout {

    private static final long REPEAT_DELAY = 100;

    private int mStart = 0;
    private int mEnd = 0;
    private int mCurrent = 0;

    private final EditText mText;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mRepeatStep = 0;
    private final Runnable mRepeater = new Runnable() {
        @Override
        public void run() {
            if (mRepeatStep != 0) {
                step(mRepeatStep);
                mHandler.postDelayed(this, REPEAT_DELAY);
            }
        }
    };

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        Button incrementButton = createButton(context, "+", 1);
        mText = new EditText(context);
        mText.setGravity(Gravity.CENTER);
        mText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mText.setSingleLine(true);
        mText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mText.setMinEms(2);
        mText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    applyTypedValue();
                }
            }
        });
        mText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                applyTypedValue();
                return false;
            }
        });
        Button decrementButton = createButton(context, "-", -1);

        addView(incrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(decrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        updateView();
    }

    private Button createButton(Context context, String label, final int step) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTypedValue();
                step(step);
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                applyTypedValue();
                mRepeatStep = step;
                mHandler.post(mRepeater);
                return true;
            }
        });
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    stopRepeating();
                }
                return false;
            }
        });
        return button;
    }

    /**
     * Sets the smallest and the largest value, both included. The current value is moved into
     * the range if it falls outside.
     */
    public void setRange(int start, int end) {
        mStart = Math.min(start, end);
        mEnd = Math.max(start, end);
        if (mCurrent < mStart || mCurrent > mEnd) {
            mCurrent = mStart;
        }
        updateView();
    }

    /**
     * A value outside the range is taken as the nearest end of it.
     */
    public void setCurrent(int current) {
        mCurrent = Math.max(mStart, Math.min(current, mEnd));
        updateView();
    }

    /**
     * The value shown, a number still being typed included when it is in the range.
     */
    public int getCurrent() {
        applyTypedValue();
        return mCurrent;
    }

    private void step(int step) {
        int next = mCurrent + step;
        if (next > mEnd) {
            next = mStart;
        } else if (next < mStart) {
            next = mEnd;
        }
        mCurrent = next;
        updateView();
    }

    private void applyTypedValue() {
        String typed = mText.getText().toString().trim();
        try {
            int value = Integer.parseInt(typed);
            if (value >= mStart && value <= mEnd) {
                mCurrent = value;
            }
        } catch (NumberFormatException e) {
            // not a number: the current value stays
        }
        updateView();
    }

    private void updateView() {
        String value = Integer.toString(mCurrent);
        if (!value.equals(mText.getText().toString())) {
            mText.setText(value);
            mText.setSelection(value.length());
        }
    }

    private void stopRepeating() {
        mRepeatStep = 0;
        mHandler.removeCallbacks(mRepeater);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRepeating();
        super.onDetachedFromWindow();
    }
}
