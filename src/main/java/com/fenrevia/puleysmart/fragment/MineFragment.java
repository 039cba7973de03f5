/*
 * Builds the account page: a header with the current user's avatar, username, nickname and app
 * version, plus rows that open account, device, message, settings, help and feedback screens.
 * Three unread badges are kept current. Alert and message counts come from NetManager and are
 * refreshed when matching EventMessage actions arrive over EventBus, and the alert count also
 * refreshes when the alert screen returns RESULT_OK. The feedback count comes from the feedback
 * SDK whenever the page resumes or becomes visible. Each badge callback arrives later and checks
 * its view before writing, and the same event channel reloads the name or avatar after they
 * change.
 */
package com.fenrevia.puleysmart.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.AboutActivity;
import com.fenrevia.puleysmart.activity.AlertFamilyActivity;
import com.fenrevia.puleysmart.activity.ManageAllActivity;
import com.fenrevia.puleysmart.activity.MessageEntryActivity;
import com.fenrevia.puleysmart.activity.SecurityActivity;
import com.fenrevia.puleysmart.activity.SettingActivity;
import com.fenrevia.puleysmart.activity.UpdateActivity;
import com.fenrevia.puleysmart.activity.UserInfoActivity;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.biz.manager.GlideImgManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.AlertCount;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.UnreadMessageCount;
import com.fenrevia.puleysmart.model.User;
import com.fenrevia.puleysmart.widget.CircleImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the alert screen; onActivityResult matches it to refresh the alert badge.
     */
    private final int REQUEST_CHECK_ALERT = 1;


    private ConstraintLayout securityLayout;
    private ConstraintLayout alertLayout;
    private ConstraintLayout msgLayout;
    private ConstraintLayout mine_manager_all;
    private CircleImageView ivHead;
    private ConstraintLayout mine_setting_cl;
    private ConstraintLayout mine_about_cl;
    private ConstraintLayout mine_update_cl;
    private ConstraintLayout mine_help_cl;
    private ConstraintLayout mine_feed_cl;


    private TextView user_number;
    private TextView user_nick;
    private TextView mine_alert_unread;
    private TextView mine_msg_unread;
    private TextView version_tv;
    private TextView feed_back_unread;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setNeedRegisterEventBus(true);
        initView();
        initData();
    }

    /**
     * Fetches the unread alert count for the current user. The badge is hidden at zero, shows the
     * number up to 999 and "999+" above that: 1500 shows "999+", while 37 shows "37". Only
     * onSuccess is overridden here, so a failed request leaves the badge as it was.
     */
    public void getUnreadAlertCount() {
        NetManager.getUnreadAlertCount(UserManager.getCurrentUserId(), new BaseCallback<AlertCount>() {
            @Override
            public void onSuccess(AlertCount result) {
                // The view field is null until initView has run, and the reply may come back at
                // any time.
                if (mine_alert_unread != null) {
                    if (result.getCount() > 0) {
                        mine_alert_unread.setVisibility(View.VISIBLE);
                        if (result.getCount() > 999) {
                            mine_alert_unread.setText("999+");
                        } else {
                            mine_alert_unread.setText("" + result.getCount());
                        }
                    } else {
                        mine_alert_unread.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Same pattern for messages, using the total from getAllCount. The badge is first made
     * visible, then hidden again when the total is exactly 0. A total of 1000 shows "999+".
     */
    public void getUnreadMsgCount() {
        NetManager.getUnreadMessageCount(UserManager.getCurrentUserId(), new BaseCallback<UnreadMessageCount>() {
            @Override
            public void onSuccess(UnreadMessageCount result) {
                if (mine_msg_unread != null) {
                    mine_msg_unread.setVisibility(View.VISIBLE);
                    if (result.getAllCount() > 999) {
                        mine_msg_unread.setText("999+");
                    } else if (result.getAllCount() == 0) {
                        mine_msg_unread.setVisibility(View.GONE);
                    } else {
                        mine_msg_unread.setText("" + result.getAllCount());
                    }
                }
            }
        });
    }

    /**
     * Delivered on the main thread, so views are updated directly. Each action string triggers one
     * refresh, and actions not listed are ignored. Name and avatar reload from UserManager's
     * current user; the update is skipped when there is no user or, for the avatar, no image path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        switch (message.getAction()) {
            case "RELOAD_MEMBER_NAME": {
                User currentUser = UserManager.getCurrentUser();
                if (currentUser != null) {
                    user_nick.setText(currentUser.getName());
                }
                break;
            }
            case "RELOAD_MEMBER_HEAD": {
                User currentUser = UserManager.getCurrentUser();
                if (currentUser != null && !TextUtils.isEmpty(currentUser.getHead())) {
                    GlideImgManager.loadImage(getContext(), UserManager.HEAD + currentUser.getHead(), ivHead);
                }
                break;
            }
            case "GET_UNREAD_ALERT_COUNT": {
                getUnreadAlertCount();
                break;
            }
            case "GET_UNREAD_MESSAGE_COUNT": {
                getUnreadMsgCount();
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Most rows open an activity directly. The alert row is opened for a result so that its
        // return can refresh the badge, and the help and feedback rows go through getHelp and
        // toFeedBack.
        int vId = v.getId();
        if (vId == R.id.mine_alarm_msg) {
            startActivityForResult(AlertFamilyActivity.class, REQUEST_CHECK_ALERT);
        } else if (vId == R.id.mine_security) {
            startActivity(SecurityActivity.class);
        } else if (vId == R.id.mine_manager_all) {
            startActivity(ManageAllActivity.class);
        } else if (vId == R.id.mine_msg) {
            startActivity(MessageEntryActivity.class);
        } else if (vId == R.id.user_head_img) {
            startActivity(UserInfoActivity.class);
        } else if (vId == R.id.mine_setting_cl) {
            startActivity(SettingActivity.class);
        } else if (vId == R.id.mine_about_cl) {
            startActivity(AboutActivity.class);
        } else if (vId == R.id.mine_update_cl) {
            startActivity(UpdateActivity.class);
        } else if (vId == R.id.mine_help_cl) {
            getHelp();
        } else if (vId == R.id.mine_feed_cl) {
            toFeedBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getFeedBackUnreadCount();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            getFeedBackUnreadCount();
        }
    }

    /**
     * The SDK callback may arrive off the UI thread, so the badge update is posted with
     * runOnUiThread. If the fragment has no activity by then, the result is dropped. Counts of 0
     * or less hide the badge, 1 to 99 show the number, and 100 or more show "99+". Errors leave
     * the badge unchanged.
     */
    public void getFeedBackUnreadCount() {
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int count) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    if (feed_back_unread == null) {
                        return;
                    }
                    if (count <= 0) {
                        feed_back_unread.setVisibility(View.GONE);
                    } else {
                        feed_back_unread.setVisibility(View.VISIBLE);
                        if (count >= 100) {
                            feed_back_unread.setText("99+");
                        } else {
                            feed_back_unread.setText("" + count);
                        }
                    }

                });

            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * Opens the help page in whatever app handles ACTION_VIEW for that address.
     */
    private void getHelp() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("http://vendor.example/help/#/index");
        intent.setData(content_url);
        startActivity(intent);

    }


    /**
     * Sets up the feedback SDK's screen, then opens it. The contact field is prefilled with the
     * username, and the nick joins name and username with an underscore, so name N and username U
     * give "N_U". A current user must exist when this runs.
     */
    public void toFeedBack() {
        FeedbackAPI.setTranslucent(false);
        FeedbackAPI.setBackIcon(R.mipmap.title_back);
        FeedbackAPI.setDefaultUserContactInfo(UserManager.getCurrentUser().getUsername());
        FeedbackAPI.setUserNick(UserManager.getCurrentUser().getName() + "_" + UserManager.getCurrentUser().getUsername());
        FeedbackAPI.openFeedbackActivity();
    }

    /**
     * Binds every row and the avatar to onClick. The text views for username, nickname, version
     * and the three badges are kept only for later writes and take no clicks.
     */
    public void initView() {

        securityLayout = getView().findViewById(R.id.mine_security);
        securityLayout.setOnClickListener(this);
        alertLayout = getView().findViewById(R.id.mine_alarm_msg);
        alertLayout.setOnClickListener(this);
        mine_manager_all = getView().findViewById(R.id.mine_manager_all);
        mine_manager_all.setOnClickListener(this);
        msgLayout = getView().findViewById(R.id.mine_msg);
        msgLayout.setOnClickListener(this);

        ivHead = getView().findViewById(R.id.user_head_img);
        ivHead.setOnClickListener(this);

        mine_setting_cl = getView().findViewById(R.id.mine_setting_cl);
        mine_setting_cl.setOnClickListener(this);
        mine_about_cl = getView().findViewById(R.id.mine_about_cl);
        mine_about_cl.setOnClickListener(this);
        mine_update_cl = getView().findViewById(R.id.mine_update_cl);
        mine_update_cl.setOnClickListener(this);
        mine_help_cl = getView().findViewById(R.id.mine_help_cl);
        mine_help_cl.setOnClickListener(this);
        user_number = getView().findViewById(R.id.user_number);
        user_nick = getView().findViewById(R.id.user_nick);
        mine_alert_unread = getView().findViewById(R.id.mine_alert_unread);
        mine_msg_unread = getView().findViewById(R.id.mine_msg_unread);
        version_tv = getView().findViewById(R.id.version_tv);
        mine_feed_cl = getView().findViewById(R.id.mine_feed_cl);
        mine_feed_cl.setOnClickListener(this);
        feed_back_unread = getView().findViewById(R.id.feed_back_unread);


    }

    /**
     * Fills the header from UserManager's current user, skipping any field that is null or, for
     * the avatar, empty. The avatar URL is UserManager.HEAD followed by the stored path. The
     * version line is "V" followed by the app's version name.
     */
    public void initData() {
        User currentUser = UserManager.getCurrentUser();
        if (currentUser != null) {
            if (!TextUtils.isEmpty(currentUser.getHead())) {
                GlideImgManager.loadImage(getContext(), UserManager.HEAD + currentUser.getHead(), ivHead);

            }
            if (currentUser.getUsername() != null) {
                user_number.setText(currentUser.getUsername());
            }
            if (currentUser.getName() != null) {
                user_nick.setText(currentUser.getName());
            }
        }
        version_tv.setText("V" + Utils.getVerName(getContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CHECK_ALERT:
                getUnreadAlertCount();
                break;
            default:
                break;
        }


    }

}
