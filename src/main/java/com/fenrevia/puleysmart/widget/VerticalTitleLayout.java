/*
 * Builds a vertical title bar by inflating a layout resource into itself, then applies its two XML
 * attributes and wires the back arrow. The text can later be replaced from a string resource.
 */
package com.fenrevia.puleysmart.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;

/**
 * Title with the back arrow above a large title text; the arrow finishes the hosting activity.
 * XML: app:titleContent, app:leftImgVisible.
 */
public class VerticalTitleLayout extends LinearLayout {
    private TextView titleContent;

    public VerticalTitleLayout(Context context) {
        this(context, null);
    }

    public VerticalTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true adds the inflated views as this layout's children, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.widget_vertical_title, this, true);
        ImageView leftImg = findViewById(R.id.widget_title_left_img);
        titleContent = findViewById(R.id.widget_title_content);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalTitleLayout);
        titleContent.setText(a.getString(R.styleable.VerticalTitleLayout_titleContent));
        // The arrow shows unless the attribute is set to false; a missing titleContent attribute
        // leaves the text empty.
        leftImg.setVisibility(a.getBoolean(R.styleable.VerticalTitleLayout_leftImgVisible, true) ? VISIBLE : GONE);
        a.recycle();
        leftImg.setOnClickListener(v -> {
            // A tap does nothing when the view's context is not an Activity.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setTitleContent(int resId) {
        titleContent.setText(resId);
    }
}
