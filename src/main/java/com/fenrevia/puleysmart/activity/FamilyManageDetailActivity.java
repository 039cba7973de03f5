/*
 * Shows the family stored in FamilyManager as the managed family: its members, room count and
 * name. From here the user can rename it, manage rooms, add a member, or delete or quit the
 * family. All setup is skipped when no managed family is set. getFamilyChildren(true) loads the
 * members and then chains getRoomInfo, so one loading indicator covers both requests. Other
 * screens ask for partial reloads by posting EventBus messages that onEventMainThread handles.
 * Whether the family is the user's own (isMyFamily) decides if the edit controls appear and if the
 * remove button deletes the family or quits it.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.FamilyManageMemberAdapter;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.User;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class FamilyManageDetailActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView family_member_list;
    private FamilyManageMemberAdapter adapter;
    private TextView family_detail_name, family_detail_room;
    private ImageView family_detail_name_iv, family_detail_room_iv;
    private ConstraintLayout family_detail_name_cl, family_detail_room_cl;
    private TextView family_add;
    private TextView family_remove;
    /**
     * These are the members in adapter order, used to look up the tapped member by position.
     */
    private List<User> users = new ArrayList<>();
    /**
     * The room list stays empty until getRoomInfo succeeds, so tapping the room row before then
     * hands RoomManageActivity an empty list.
     */
    private ArrayList<Room> roomList = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_manage_detail);
        if (FamilyManager.getManageFamily() != null) {
            // EventBus registration sits inside the null check, together with the rest of setup,
            // so reload events reach this screen only when it has a family to reload.
            setRegisterEventBus(true);
            initView();
            initData();
            initListener();
            getFamilyChildren(true);
        }
    }

    public void initView() {

        family_member_list = findViewById(R.id.family_member_list);
        family_detail_name = findViewById(R.id.family_detail_name);
        family_detail_room = findViewById(R.id.family_detail_room);
        family_detail_name_iv = findViewById(R.id.family_detail_name_iv);
        family_detail_room_iv = findViewById(R.id.family_detail_room_iv);
        family_detail_name_cl = findViewById(R.id.family_detail_name_cl);
        family_detail_room_cl = findViewById(R.id.family_detail_room_cl);
        family_add = findViewById(R.id.family_add);
        family_remove = findViewById(R.id.family_remove);

    }

    public void initData() {

        adapter = new FamilyManageMemberAdapter(this, users, FamilyManager.getManageFamily());
        LinearLayoutManager layout = new LinearLayoutManager(this);
        family_member_list.setLayoutManager(layout);
        family_member_list.setAdapter(adapter);
        // For a family the user does not own, the rename and room edit affordances and the
        // add-member button are hidden, the name and room rows are disabled, and the remove button
        // gets the remove2 label. onClick later reads that label to pick quit over delete.
        if (!FamilyManager.getManageFamily().isMyFamily()){
            family_detail_name_iv.setVisibility(View.GONE);
            family_detail_room_iv.setVisibility(View.GONE);
            family_add.setVisibility(View.GONE);
            family_detail_name_cl.setEnabled(false);
            family_detail_room_cl.setEnabled(false);
            family_remove.setText(getResources().getString(R.string.family_manage_detail_remove2));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is refreshed on every resume, so a rename made in FamilyEditActivity, which
        // mutates the same Family object, appears when the user comes back.
        if (FamilyManager.getManageFamily() != null && !TextUtils.isEmpty(FamilyManager.getManageFamily().getName())) {
            family_detail_name.setText(FamilyManager.getManageFamily().getName());
        }
    }

    public void getFamilyChildren(boolean needRefreshRoomInfo) {
        showLoading();
        NetManager.getFamilyChildren(FamilyManager.getManageFamily().getId() + "", new BaseCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> children) {

                // When room info is requested too, the loading indicator stays up until
                // getRoomInfo's callbacks hide it; otherwise it is hidden here.
                if (needRefreshRoomInfo) {
                    getRoomInfo();
                } else {
                    hideLoading();
                }
                users.clear();
                // The family's parent is appended after the fetched children. Example: a response
                // with 2 children gives 3 rows with the parent at index 2.
                children.add(FamilyManager.getManageFamily().getParent());
                users.addAll(children);
                // users is filled from the same list handed to the adapter, so a clicked position
                // resolves to the same member in both.
                adapter.setData(children);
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

    public void getRoomInfo() {

        NetManager.getRoomInfo(FamilyManager.getManageFamily().getId() + "", new BaseCallback<List<Room>>() {
            @Override
            public void onSuccess(List<Room> rooms) {
                hideLoading();
                roomList.clear();
                roomList.addAll(rooms);
                // The label is the room count followed by a suffix string; for example, 3 rooms
                // gives "3" plus the family_manage_detail_room_number text.
                family_detail_room.setText(rooms.size() + getResources().getString(R.string.family_manage_detail_room_number));
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                super.onFail(call, response);
                hideLoading();
            }
        });
    }

    public void deleteFamily() {
        showLoading();
        NetManager.deleteFamily(FamilyManager.getManageFamily().getId() + "", new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                // The managed Family object itself is removed from the shared list, and
                // RELOAD_FAMILY_DATA tells other screens to refresh before this one closes.
                FamilyManager.getFamilyList().remove(FamilyManager.getManageFamily());
                EventBus.getDefault().post(new EventMessage("RELOAD_FAMILY_DATA"));
                finish();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                super.onFail(call, response);
                hideLoading();
            }
        });
    }

    public void quitFamily() {
        showLoading();
        // Quitting sends both the current user's id and the family id, both as strings.
        NetManager.quitFamily(UserManager.getCurrentUserId() + "", FamilyManager.getManageFamily().getId() + "", new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                FamilyManager.getFamilyList().remove(FamilyManager.getManageFamily());
                EventBus.getDefault().post(new EventMessage("RELOAD_FAMILY_DATA"));
                finish();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                super.onFail(call, response);
                hideLoading();
            }
        });
    }

    /**
     * MAIN thread mode makes these handlers run on the UI thread, which the adapter and text view
     * updates below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {

        switch (event.getAction()) {

            case "RELOAD_MEMBER_NAME":
            case "RELOAD_MEMBER_HEAD":

                // Name and avatar changes only need a redraw of rows already loaded, not a
                // refetch.
                adapter.notifyDataSetChanged();
                break;

            case "RELOAD_ROOM_INFO":
                getRoomInfo();
                break;

            case "RELOAD_FAMILY_CHILDREN":
                // Passing false refetches only the members and leaves the room count as it is.
                getFamilyChildren(false);
                break;
        }
    }

    public void initListener() {

        // The position indexes users, which mirrors the adapter's rows, including the parent
        // appended last.
        adapter.setOnItemClickListener(position -> MemberManageActivity.startIntent(this, users.get(position)));

        family_detail_name_cl.setOnClickListener(this);
        family_detail_room_cl.setOnClickListener(this);
        family_remove.setOnClickListener(this);
        family_add.setOnClickListener(this);

    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, FamilyManageDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.family_detail_name_cl:

                FamilyEditActivity.startIntent(this);
                break;

            case R.id.family_detail_room_cl:

                RoomManageActivity.startIntent(this, roomList);
                break;

            case R.id.family_remove:

                // Quit or delete is chosen by comparing the button's label with the remove2
                // string, which initData sets only for families the user does not own. A non-owner
                // gets the quit dialog and an owner gets the delete dialog.
                if (getResources().getString(R.string.family_manage_detail_remove2).equals(family_remove.getText().toString().trim())) {
                    MAlertDialog.Builder removeQuit = new MAlertDialog.Builder(this);
                    removeQuit.setTitle(R.string.member_remove_dialog_title1);
                    removeQuit.setMessage(R.string.member_remove_dialog_msg1);
                    removeQuit.setPositiveButton(R.string.confirm, (dialog1, which) -> {
                        dialog1.dismiss();
                        quitFamily();
                    });
                    removeQuit.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
                    MAlertDialog dialog = removeQuit.create();
                    // Both confirmation dialogs are shown anchored to the bottom with wrap-content
                    // width, and each one's positive button dismisses it before starting the
                    // request.
                    dialog.setGravity(Gravity.BOTTOM);
                    dialog.setWidthType(ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                } else {
                    MAlertDialog.Builder removeFamily = new MAlertDialog.Builder(this);
                    removeFamily.setTitle(R.string.family_manage_detail_remove_title);
                    // The message is built as HTML so that its second part is drawn in the font
                    // color given inline.
                    removeFamily.setMessage(Html.fromHtml(getString(R.string.family_manage_detail_remove_msg1) + "<font color='#FF9213'>" + getString(R.string.family_manage_detail_remove_msg2) + "</font>"));
                    removeFamily.setPositiveButton(R.string.confirm, (dialog1, which) -> {
                        dialog1.dismiss();
                        deleteFamily();
                    });
                    removeFamily.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
                    MAlertDialog dialog = removeFamily.create();
                    dialog.setGravity(Gravity.BOTTOM);
                    dialog.setWidthType(ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                }
                break;
            case R.id.family_add:

                FamilyAddMemberActivity.startIntent(this);
                break;
        }
    }
}
