/*
 * Keeps a clear icon in the right compound-drawable slot only while the field has focus and text,
 * and removes it otherwise. Focus changes and text changes both refresh the icon. A touch released
 * over the icon's area empties the field and is consumed; every other touch goes to EditText as
 * usual.
 */
package com.fenrevia.puleysmart.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenrevia.puleysmart.R;

/**
 * An input field with a clear icon at its right end, shown while it has focus and text; a tap on
 * the icon empties the field.
 */
public class CustomEditText extends EditText {
    private Drawable clearDrawable;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The icon is square at 1.2 times the text size, so 40px text gives a 48×48 icon. The
        // bounds must be set because setCompoundDrawables uses them as given.
        clearDrawable = context.getResources().getDrawable(R.mipmap.widget_edit_clear);
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        // A later setOnFocusChangeListener call replaces this listener, and focus would then stop
        // toggling the icon.
        setOnFocusChangeListener((v, hasFocus) -> updateClearIcon());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // This sets the state for any preset text. The view is not focused during construction, so
        // the icon starts hidden.
        updateClearIcon();
    }

    private void updateClearIcon() {
        // The left, top and bottom drawables are passed back unchanged; only the right slot is
        // switched.
        Drawable[] d = getCompoundDrawables();
        Drawable right = isFocused() && length() > 0 ? clearDrawable : null;
        setCompoundDrawables(d[0], d[1], right, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test checks only x, at any height, and only while the icon is shown. For width
        // 500, right padding 20 and a 48px icon, a release at x >= 432 clears the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
