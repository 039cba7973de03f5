/*
 * Wraps Dialog with a Builder that inflates one layout and shows or hides the title, message,
 * content frame and each button depending on what was set. It then makes the window full width and
 * centred. The static helpers build two common cases over the current activity: a one-button
 * notice and a chooser list. Each helper returns null without showing anything when there is no
 * context.
 */
package com.fenrevia.puleysmart.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ChooseAdapter;
import com.fenrevia.puleysmart.biz.OnItemObjectClickListener;
import com.fenrevia.puleysmart.biz.manager.ActivityManager;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;

import java.util.List;

/**
 * The app's dialog: an optional title, message or custom content view, and up to two buttons.
 * A button with a listener leaves the dismissing to that listener; a button without one just
 * dismisses. Full width by default; setGravity and setWidthType place it.
 */
public class MAlertDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create, which also sets the content view and
     * window attributes.
     */
    private MAlertDialog(Context context) {
        super(context, R.style.WidgetDialog);
    }

    public MAlertDialog setGravity(int gravity) {
        // Gravity can only be set after create, so it replaces the CENTER gravity that create
        // sets.
        getWindow().setGravity(gravity);
        return this;
    }

    /**
     * ViewGroup.LayoutParams.MATCH_PARENT or WRAP_CONTENT.
     */
    public MAlertDialog setWidthType(int widthType) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is written back through setAttributes so the window applies it; other
        // attributes such as gravity are kept.
        lp.width = widthType;
        window.setAttributes(lp);
        return this;
    }

    /**
     * A notice with one confirm button.
     */
    public static MAlertDialog baseShowMessageDialog(int titleRes, String msg, Context context) {
        // With no context, for example when no activity is current, nothing is shown and null is
        // returned.
        if (context == null) {
            return null;
        }
        // The confirm button has a null listener, so a tap simply dismisses the dialog through
        // bindButton.
        MAlertDialog dialog = new Builder(context).setTitle(titleRes).setMessage(msg)
                .setPositiveButton(R.string.widget_ok, null).create();
        dialog.show();
        return dialog;
    }

    public static MAlertDialog baseShowMessageDialog(int titleRes, int msgRes, Context context) {
        // The null check comes before getString, so a missing context returns null instead of
        // failing while the message is resolved.
        return context == null ? null : baseShowMessageDialog(titleRes, context.getString(msgRes), context);
    }

    /**
     * Shown over the current screen.
     */
    public static MAlertDialog baseShowMessageDialog(int titleRes, int msgRes) {
        // The current activity may be null; the overload then returns null.
        return baseShowMessageDialog(titleRes, msgRes, ActivityManager.getCurrentActivity());
    }

    /**
     * Over the current screen, lists the gateways (type ChooseAdapter.TYPE_GATEWAY) or the families
     * (TYPE_FAMILY); a tap hands the chosen one to the listener and closes the list.
     */
    public static MAlertDialog getChooseDialog(int gravity, int type, OnItemObjectClickListener listener) {
        Context context = ActivityManager.getCurrentActivity();
        if (context == null) {
            return null;
        }
        // Any type other than TYPE_GATEWAY gets the family list. The list is raw, and
        // ChooseAdapter decides how each item is shown from type.
        List data = type == ChooseAdapter.TYPE_GATEWAY ? GatewayManager.getGateways() : FamilyManager.getFamilyList();
        View view = LayoutInflater.from(context).inflate(R.layout.widget_dialog_choose, null);
        // Unlike the builder defaults, this dialog has no rounded corners and closes when touched
        // outside.
        final MAlertDialog dialog = new Builder(context).setContentView(view).setIsCorner(false)
                .setCanceledOnTouchOutside(true).create();
        RecyclerView list = view.findViewById(R.id.widget_choose_list);
        ChooseAdapter adapter = new ChooseAdapter(data, context, type);
        adapter.setOnItemObjectClickListener(listener);
        // The object listener receives the chosen item and this position listener closes the
        // dialog. Which one runs first is up to ChooseAdapter.
        adapter.setOnItemClickListener(position -> dialog.dismiss());
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Gravity is applied after create so it replaces the CENTER gravity that create sets.
        dialog.setGravity(gravity).show();
        return dialog;
    }

    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private boolean isCorner = true;
        private boolean canceledOnTouchOutside = false;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        // create() builds once; later calls return the same dialog, so a kept Builder can dismiss it.
        private MAlertDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(context.getString(titleRes));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageRes) {
            // getText keeps any styling in the string resource, unlike the getString used by
            // setTitle.
            return setMessage(context.getText(messageRes));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setIsCorner(boolean isCorner) {
            this.isCorner = isCorner;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textRes), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textRes), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public MAlertDialog create() {
            // A second create returns the first dialog unchanged, so setters called after the
            // first create have no effect on it.
            if (dialog != null) {
                return dialog;
            }
            dialog = new MAlertDialog(context);
            View root = LayoutInflater.from(context).inflate(R.layout.widget_alert_dialog, null);
            // isCorner only chooses the background drawable.
            root.setBackgroundResource(isCorner ? R.drawable.widget_dialog_bg_corner : R.drawable.widget_dialog_bg);
            TextView tvTitle = root.findViewById(R.id.widget_dialog_title);
            TextView tvMessage = root.findViewById(R.id.widget_dialog_message);
            FrameLayout content = root.findViewById(R.id.widget_dialog_content);
            showText(tvTitle, title);
            showText(tvMessage, message);
            // The content view goes into the frame. addView throws if that view already has a
            // parent, so a view cannot be shared between two dialogs.
            if (contentView != null) {
                content.addView(contentView);
            } else {
                content.setVisibility(View.GONE);
            }
            // A button appears only when its text was set.
            bindButton(root.findViewById(R.id.widget_dialog_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(root.findViewById(R.id.widget_dialog_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // With neither button text set, the whole button bar is hidden. Such a dialog has to
            // be closed some other way, for example by a touch outside if that is enabled.
            if (positiveText == null && negativeText == null) {
                root.findViewById(R.id.widget_dialog_buttons).setVisibility(View.GONE);
            }
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The defaults are full width and centred; setWidthType and setGravity change them
            // after create.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            return dialog;
        }

        private void showText(TextView tv, CharSequence text) {
            // TextUtils.isEmpty treats null and "" alike, so either one hides the view.
            if (TextUtils.isEmpty(text)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(text);
            }
        }

        private void bindButton(TextView button, CharSequence text, DialogInterface.OnClickListener listener, int which) {
            // Only null hides a button; an empty string still shows an empty button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // The lambda reads the dialog field at tap time, and create has set it by then. With a
            // listener, the dialog stays open until that listener dismisses it.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can tell the
                    // two buttons apart.
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
