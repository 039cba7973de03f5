/*
 * Inflates its own layout into itself, then fills the title, right text, right image and
 * back-arrow visibility from XML attributes. The setters change those parts later. The back arrow
 * finishes the hosting activity. The right text and right image share one click listener.
 */
package com.fenrevia.puleysmart.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;

/**
 * Title bar: a back arrow on the left that finishes the hosting activity, the title in the middle,
 * and on the right either a text or an image that share one click listener.
 * XML: app:titleContent, app:rightBackText, app:rightImgSrc, app:leftImgVisible.
 */
public class HorizontalTitleLayout extends RelativeLayout {
    private ImageView leftImg;
    private TextView titleContent;
    private TextView rightText;
    private ImageView rightImg;

    public HorizontalTitleLayout(Context context) {
        this(context, null);
    }

    public HorizontalTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this with attachToRoot true puts the inflated children under this
        // RelativeLayout, which is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_horizontal_title, this, true);
        leftImg = findViewById(R.id.widget_title_left_img);
        titleContent = findViewById(R.id.widget_title_content);
        rightText = findViewById(R.id.widget_title_right_text);
        rightImg = findViewById(R.id.widget_title_right_img);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalTitleLayout);
        titleContent.setText(a.getString(R.styleable.HorizontalTitleLayout_titleContent));
        // The right text is made visible only when the attribute is given. Otherwise it keeps the
        // visibility from the layout file.
        String right = a.getString(R.styleable.HorizontalTitleLayout_rightBackText);
        if (right != null) {
            rightText.setText(right);
            rightText.setVisibility(VISIBLE);
        }
        // 0 is the default when no image attribute is set, so 0 means no image. setRightImgSrc
        // also makes the image visible.
        int img = a.getResourceId(R.styleable.HorizontalTitleLayout_rightImgSrc, 0);
        if (img != 0) {
            setRightImgSrc(img);
        }
        // The back arrow shows unless leftImgVisible is set to false.
        leftImg.setVisibility(a.getBoolean(R.styleable.HorizontalTitleLayout_leftImgVisible, true) ? VISIBLE : GONE);
        // recycle comes after every attribute has been read, because the TypedArray must not be
        // used after it.
        a.recycle();
        leftImg.setOnClickListener(v -> {
            // The tap finishes only when the view's context is itself an Activity; under any other
            // context it does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setTitleContent(int resId) {
        titleContent.setText(resId);
    }

    public void setTitleContent(String title) {
        titleContent.setText(title);
    }

    public void setLeftImgVis(int visibility) {
        leftImg.setVisibility(visibility);
    }

    /**
     * Sets the text and the visibility together. The visibility is a View constant such as VISIBLE
     * or GONE.
     */
    public void setRightBackText(int resId, int visibility) {
        rightText.setText(resId);
        rightText.setVisibility(visibility);
    }

    public void setRightBackTextVis(int visibility) {
        rightText.setVisibility(visibility);
    }

    public void setRightBackTextColor(int color) {
        rightText.setTextColor(color);
    }

    /**
     * Setting an image always shows it, even if it was hidden before.
     */
    public void setRightImgSrc(int resId) {
        rightImg.setImageResource(resId);
        rightImg.setVisibility(VISIBLE);
    }

    /**
     * Taps on the right text and the right image both go to this listener.
     */
    public void setRightOnclick(View.OnClickListener listener) {
        // Each call replaces the listener on both views at once.
        rightText.setOnClickListener(listener);
        rightImg.setOnClickListener(listener);
    }
}
