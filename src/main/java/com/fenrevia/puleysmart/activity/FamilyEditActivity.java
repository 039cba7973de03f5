/*
 * Lets the user rename the family that FamilyManager holds as the managed family, so that family
 * must be set before this screen starts. The edit field is filled from that family's name. A text
 * watcher shows or hides the clear button and recolors the title's right action as the text
 * changes. The right action checks the trimmed name and then calls NetManager.editFamilyName. On
 * success the shared Family object is renamed in place and a FAMILY_NAME_CHANGE event is posted,
 * so other screens can refresh.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.widget.CustomEditText;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class FamilyEditActivity extends BaseActivity implements View.OnClickListener {

    private CustomEditText family_edit_name_edt;
    private ConstraintLayout family_edit_clear_iv;
    private HorizontalTitleLayout titleLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_edit);
        initView();
        initListener();
    }

    public void initView() {

        family_edit_name_edt = findViewById(R.id.family_edit_name_edt);
        family_edit_clear_iv = findViewById(R.id.family_edit_clear_iv);
        titleLayout = findViewById(R.id.titleLayout);
        family_edit_name_edt.setText(FamilyManager.getManageFamily().getName());
        if (FamilyManager.getManageFamily() != null && !TextUtils.isEmpty(FamilyManager.getManageFamily().getName())) {

            titleLayout.setRightBackTextColor(Color.parseColor("#A3A4AF"));
        }
    }

    public void initListener() {
        family_edit_clear_iv.setOnClickListener(this);
        // The right action goes through the checks in order: an unchanged name returns at once
        // with no request and no toast, an empty one shows the hint toast, and one rejected by
        // FamilyManager.familyNameValid shows the other toast. Only a changed, non-empty, valid
        // name reaches editFamilyName. Example: with the stored name "Home", typing " Home " trims
        // to "Home" and does nothing.
        titleLayout.setRightOnclick(view -> {
            String name = family_edit_name_edt.getText().toString().trim();
            if (name.equals(FamilyManager.getManageFamily().getName())){ return; }
            if (TextUtils.isEmpty(name)) {
                ToastManager.showToast(R.string.family_manage_add_name_hint);
            } else if (!FamilyManager.familyNameValid(name)) {
                ToastManager.showToast(R.string.family_manage_add_name_same);
            } else {
                editFamilyName(name);
            }
        });
        family_edit_name_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This reads the field itself rather than s and trims it, so whitespace-only input
                // counts as empty and hides the clear button.
                String name = family_edit_name_edt.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    family_edit_clear_iv.setVisibility(View.GONE);
                } else {
                    family_edit_clear_iv.setVisibility(View.VISIBLE);

                }
                // The right action's color tracks whether the trimmed text differs from the stored
                // name. It uses the same color as initView when nothing has changed, and the other
                // color once there is something new to save.
                if (name.equals(FamilyManager.getManageFamily().getName())) {
                    titleLayout.setRightBackTextColor(Color.parseColor("#A3A4AF"));
                } else {
                    titleLayout.setRightBackTextColor(Color.parseColor("#FF9213"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void editFamilyName(String name){

        // Every callback path below calls hideLoading, so the indicator shown here always ends
        // whether the request succeeds, is rejected or fails on the network.
        showLoading();
        // The numeric family id is sent as a string by concatenating it with "".
        NetManager.editFamilyName(FamilyManager.getManageFamily().getId() + "", name, new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {

                finish();
                hideLoading();
                ToastManager.showToast(result.getInfo());
                // This mutates the shared managed Family object.
                // FamilyManageDetailActivity.onResume reads the name from it and shows the new
                // name on return without a refetch.
                FamilyManager.getManageFamily().setName(name);
                EventBus.getDefault().post(new EventMessage("FAMILY_NAME_CHANGE"));
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                super.onFail(call, response);
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }
        });
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, FamilyEditActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.family_edit_clear_iv:
                // Setting empty text fires the watcher above, which then hides the clear button
                // and recolors the title action.
                family_edit_name_edt.setText("");
                break;
        }
    }
}
