/*
 * Edits the current user's profile. onCreate reads UserManager's current user and passes that same
 * object to the nickname dialog, so a successful edit changes it in place. The avatar path runs in
 * order: the gallery result is copied into a cache file, NetManager.uploadFile sends it, and the
 * returned path goes to editHead. The loading view shown before the upload stays up until
 * editHead's request ends. Each server change updates the local user and the screen only in its
 * success callback.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.GlideImgManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.UploadImg;
import com.fenrevia.puleysmart.model.User;
import com.fenrevia.puleysmart.widget.CircleImageView;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The logged-in user's avatar, phone and nickname. A new nickname or avatar (picked from the
 * gallery and uploaded) is saved on the server, then in the current user, and RELOAD_MEMBER_NAME
 * or RELOAD_MEMBER_HEAD tells the other screens.
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to tell the avatar pick apart from other results.
     */
    private static final int REQUEST_PICK_HEAD = 1;

    private CircleImageView userInfoHead;
    private TextView userInfoNick;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        User user = UserManager.getCurrentUser();
        // Without a logged-in user the screen closes before any view is wired.
        if (user == null) {
            finish();
            return;
        }
        userInfoHead = findViewById(R.id.user_info_head);
        TextView userInfoPhone = findViewById(R.id.user_info_phone);
        userInfoNick = findViewById(R.id.user_info_nick);
        // With no stored avatar, the layout's own image stays.
        if (!TextUtils.isEmpty(user.getHead())) {
            GlideImgManager.loadImage(this, UserManager.HEAD + user.getHead(), userInfoHead);
        }
        // The username is shown in the phone field.
        userInfoPhone.setText(user.getUsername());
        userInfoNick.setText(user.getName());
        findViewById(R.id.user_info_nick_cl).setOnClickListener(v -> showNickDialog(user));
        userInfoHead.setOnClickListener(v -> {
            // ACTION_GET_CONTENT with an image type lets the user pick a picture from any source
            // that offers one.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_HEAD);
        });
    }

    /**
     * The picked picture is copied to a file, uploaded, and its stored path set as the avatar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancels, other request codes and results without a URI are ignored.
        if (requestCode != REQUEST_PICK_HEAD || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // A fixed name, overwritten on each pick. The upload takes a File, so the picked content
        // URI is copied here first.
        File file = new File(getCacheDir(), "head.jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showLoading();
        NetManager.uploadFile(file, new BaseCallback<UploadImg>() {
            @Override
            public void onSuccess(UploadImg uploadImg) {
                // Loading is not hidden here; editHead hides it when its own request ends.
                editHead(uploadImg.getPath());
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                hideLoading();
                super.onFail(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                super.onFailure(call, t);
            }
        });
    }

    private void editHead(String head) {
        User user = UserManager.getCurrentUser();
        // The uid is sent as a string.
        NetManager.editUserHead(user.getUid() + "", head, new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                // The local avatar changes only after the server accepts it. Then the new image
                // loads and RELOAD_MEMBER_HEAD tells the other screens.
                user.setHead(head);
                GlideImgManager.loadImage(UserInfoActivity.this, UserManager.HEAD + head, userInfoHead);
                EventBus.getDefault().post(new EventMessage("RELOAD_MEMBER_HEAD"));
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                hideLoading();
                super.onFail(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                super.onFailure(call, t);
            }
        });
    }

    private void showNickDialog(User user) {
        EditText etNick = new EditText(this);
        etNick.setText(user.getName());
        new MAlertDialog.Builder(this)
                .setTitle(R.string.user_nick)
                .setContentView(etNick)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // Trimmed, so a name of only spaces counts as empty. In that case the dialog
                    // stays open, because dismiss is skipped.
                    String name = etNick.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastManager.showToast(R.string.user_nick_hint);
                        return;
                    }
                    dialog.dismiss();
                    editNickname(user, name);
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void editNickname(User user, String name) {
        showLoading();
        NetManager.editUserName(user.getUid() + "", name, new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                // The local name and the label change only once the server has accepted the new
                // name.
                user.setName(name);
                userInfoNick.setText(name);
                EventBus.getDefault().post(new EventMessage("RELOAD_MEMBER_NAME"));
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                hideLoading();
                super.onFail(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                super.onFailure(call, t);
            }
        });
    }
}
