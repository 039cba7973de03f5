/*
 * Adds a member to the family currently managed, using a number typed in or filled in from
 * ContactListActivity. The title bar's right button validates the number and calls addMember,
 * which sends the family id, the number and the master flag through NetManager. On success it
 * posts RELOAD_FAMILY_CHILDREN to subscribed screens and closes; on either failure path it only
 * hides the loading view. A text watcher swaps the clear and contact icons depending on whether
 * the field holds text.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.widget.CustomEditText;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class FamilyAddMemberActivity extends BaseActivity{
    private CustomEditText family_add_member_number;
    private ImageView family_add_member_clear;
    private ImageView family_add_member_contact;
    private HorizontalTitleLayout titleLayout;
    private Switch master_switch;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_add_member);
        initView();
        initListener();
    }

    public void initView() {
        family_add_member_number = findViewById(R.id.family_add_member_number);
        family_add_member_clear = findViewById(R.id.family_add_member_clear);
        family_add_member_contact = findViewById(R.id.family_add_member_contact);
        titleLayout = findViewById(R.id.titleLayout);
        master_switch=findViewById(R.id.master_switch);
    }

    public void initListener(){
        // Rejects an empty number and the current user's own username; when no user is logged in,
        // the self-check is skipped.
        titleLayout.setRightOnclick(v->{
            String number=family_add_member_number.getText().toString().trim();
            if (TextUtils.isEmpty(number)){
                ToastManager.showToast(R.string.family_add_member_number_hint1);
                return;
            }
            if (UserManager.getCurrentUser()!=null){
                if (UserManager.getCurrentUser().getUsername().equals(number)){
                    ToastManager.showToast(R.string.family_add_member_number_err);
                    return;
                }
            }
            addMember(number);
        });
        family_add_member_clear.setOnClickListener(v->family_add_member_number.setText(""));
        family_add_member_contact.setOnClickListener(v->{
            // Request code 1008 is matched in onActivityResult together with the contact screen's
            // result code.
            startActivityForResult(new Intent(this,ContactListActivity.class),1008);
        });
        family_add_member_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed first, so a field holding only spaces still shows the contact icon
                // instead of the clear icon.
                if (TextUtils.isEmpty(family_add_member_number.getText().toString().trim())){
                    family_add_member_clear.setVisibility(View.GONE);
                    family_add_member_contact.setVisibility(View.VISIBLE);
                }else {
                    family_add_member_clear.setVisibility(View.VISIBLE);
                    family_add_member_contact.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    public void addMember(String number){
        // The loading view shown here is hidden on all three callback paths.
        showLoading();
        // The family id is sent as a string, and the master switch becomes "1" when checked,
        // otherwise "0".
        NetManager.addMember(FamilyManager.getManageFamily().getId()+"", number, master_switch.isChecked() ? "1":"0", new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                hideLoading();
                // Posted before finish so subscribed screens can reload the family's member list.
                EventBus.getDefault().post(new EventMessage("RELOAD_FAMILY_CHILDREN"));
                finish();
                ToastManager.showToast(R.string.family_manage_add_member_hint);
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                // The base callback handles the failure first; the screen stays open so the user
                // can retry.
                super.onFail(call, response);
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                // Network-level failures end the same way: loading hidden and the screen left
                // open.
                super.onFailure(call, throwable);
                hideLoading();
            }
        });
    }

    public static void startIntent(Context packageContext){
        Intent intent=new Intent(packageContext,FamilyAddMemberActivity.class);
        packageContext.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request code 1008 and result code 8001 must match; any other result leaves the
        // field unchanged.
        if (requestCode==1008&&resultCode==ContactListActivity.RESULT_CONTACT){
            String number=data.getStringExtra("number");
            family_add_member_number.setText(number);
            // Places the cursor after the filled-in number so typing continues at its end.
            family_add_member_number.setSelection(number.length());
        }
    }
}
