/*
 * Shows the member passed as the "user" extra against the family from
 * FamilyManager.getManageFamily, and closes at once if either is missing. The owner label depends
 * on the member's uid matching the uid of the family's parent. Removal goes through a confirm
 * dialog and then NetManager.removeMember. Success posts RELOAD_FAMILY_CHILDREN and closes the
 * screen, while both failure paths only hide the loading view and defer to BaseCallback.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.GlideImgManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Family;
import com.fenrevia.puleysmart.model.User;
import com.fenrevia.puleysmart.widget.CircleImageView;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One member of the managed family: avatar, nickname, phone and role. The owner of the family can
 * remove any other member; RELOAD_FAMILY_CHILDREN then refreshes the detail screen.
 */
public class MemberManageActivity extends BaseActivity {

    private User user;
    private Family family;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manage);
        // The User must be Serializable, as startIntent stores it with putExtra.
        user = (User) getIntent().getSerializableExtra("user");
        family = FamilyManager.getManageFamily();
        if (user == null || family == null) {
            finish();
            return;
        }
        CircleImageView memberHead = findViewById(R.id.member_head);
        TextView memberName = findViewById(R.id.member_name);
        TextView memberPhone = findViewById(R.id.member_phone);
        TextView memberRole = findViewById(R.id.member_role);
        TextView memberRemove = findViewById(R.id.member_remove);
        if (!TextUtils.isEmpty(user.getHead())) {
            // The avatar is a path appended to UserManager.HEAD; an empty path leaves the view's
            // default image.
            GlideImgManager.loadImage(this, UserManager.HEAD + user.getHead(), memberHead);
        }
        memberName.setText(user.getName());
        memberPhone.setText(user.getUsername());
        // A family without a parent makes no one the owner.
        boolean isParent = family.getParent() != null && family.getParent().getUid() == user.getUid();
        memberRole.setText(isParent ? R.string.family_manage_owner : R.string.family_manage_member);
        // Only the owner removes members, and never himself.
        if (family.isMyFamily() && !isParent && user.getUid() != UserManager.getCurrentUserId()) {
            memberRemove.setVisibility(View.VISIBLE);
            memberRemove.setOnClickListener(v -> new MAlertDialog.Builder(this)
                    .setTitle(R.string.member_remove_dialog_title2)
                    .setMessage(R.string.member_remove_dialog_msg2)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        // Dismissed first so the dialog is gone before the loading view appears.
                        dialog.dismiss();
                        removeMember();
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show());
        }
    }

    private void removeMember() {
        showLoading();
        // Both ids are sent as decimal strings.
        NetManager.removeMember(family.getId() + "", user.getUid() + "", new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                // The loading view is hidden on every outcome of the request.
                hideLoading();
                EventBus.getDefault().post(new EventMessage("RELOAD_FAMILY_CHILDREN"));
                finish();
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                hideLoading();
                // Leaves the error report to BaseCallback's default handling.
                super.onFail(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Works from any Context; the whole member object travels in the intent rather than being
     * looked up again by uid.
     */
    public static void startIntent(Context context, User user) {
        Intent intent = new Intent(context, MemberManageActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }
}
