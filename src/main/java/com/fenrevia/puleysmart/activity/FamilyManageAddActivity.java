/*
 * Creates a new family from a name and a list of rooms. The list starts with six preset room
 * names, only the first one checked, shown through FamilyAddRoomAdapter. Tapping a row toggles its
 * check. The "other" button opens AddRoomActivity with every current name, and a custom room name
 * that comes back is appended. The title's right action passes the name and the whole room list
 * through FamilyManager.getAddFamilyParams to NetManager.addFamily. On success the new Family is
 * appended to the shared family list and RELOAD_FAMILY_DATA is posted before the screen closes.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.FamilyAddRoomAdapter;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Family;
import com.fenrevia.puleysmart.model.RoomAdd;
import com.fenrevia.puleysmart.widget.CustomEditText;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class FamilyManageAddActivity extends BaseActivity implements View.OnClickListener {

    private HorizontalTitleLayout titleLayout;

    private CustomEditText family_add_name_edt;

    private RecyclerView family_add_room_list;
    private FamilyAddRoomAdapter addRoomAdapter;
    private TextView family_add_other;

    /**
     * The adapter is handed this same list, so toggling or appending entries followed by
     * notifyDataSetChanged is enough to redraw. The same list is also what gets sent when the
     * family is created.
     */
    private List<RoomAdd> roomAddList;
    /**
     * This list is reused across taps on "other" and refilled from roomAddList each time.
     */
    private ArrayList<String> roomNames = new ArrayList<>();

    /**
     * The list is created here so that it already exists when initData fills it during onCreate.
     */
    public FamilyManageAddActivity() {
        roomAddList = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_manage_add);
        initView();
        initData();
        initListener();
    }

    public void initView() {

        titleLayout = findViewById(R.id.titleLayout);
        family_add_name_edt = findViewById(R.id.family_add_name_edt);
        family_add_room_list = findViewById(R.id.family_add_room_list);
        family_add_other = findViewById(R.id.family_add_other);
    }

    public void initData() {

        // The first preset starts checked and the other five start unchecked.
        roomAddList.add(new RoomAdd(getResources().getString(R.string.family_manage_add_living), true));
        roomAddList.add(new RoomAdd(getResources().getString(R.string.family_manage_add_bed), false));
        roomAddList.add(new RoomAdd(getResources().getString(R.string.family_manage_add_sbed), false));
        roomAddList.add(new RoomAdd(getResources().getString(R.string.family_manage_add_din), false));
        roomAddList.add(new RoomAdd(getResources().getString(R.string.family_manage_add_kitchen), false));
        roomAddList.add(new RoomAdd(getResources().getString(R.string.family_manage_add_study), false));
        addRoomAdapter = new FamilyAddRoomAdapter(this, roomAddList);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        family_add_room_list.setLayoutManager(layout);
        family_add_room_list.setAdapter(addRoomAdapter);
    }

    public void initListener() {

        titleLayout.setRightOnclick(v -> {

            String name = family_add_name_edt.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastManager.showToast(R.string.family_manage_add_name_hint);
            } else {

                // The full list, checked and unchecked entries alike, is passed on. Which rooms go
                // into the request is decided by FamilyManager.getAddFamilyParams.
                addFamily(name, roomAddList);

            }
        });
        family_add_other.setOnClickListener(this);

        addRoomAdapter.setOnItemClickListener(position -> {

            RoomAdd roomAdd = roomAddList.get(position);
            // The check is flipped on the shared object and the whole list is redrawn.
            roomAdd.setChecked(!roomAdd.isChecked());
            addRoomAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.family_add_other:

                // Clearing first stops repeated taps from piling up duplicate names.
                roomNames.clear();
                for (RoomAdd roomAdd : roomAddList) {
                    roomNames.add(roomAdd.getName());
                }
                Intent intent = new Intent(this, AddRoomActivity.class);
                // The current names go along, preset and custom alike, so AddRoomActivity can see
                // which rooms already exist.
                intent.putExtra("roomNames", roomNames);
                startActivityForResult(intent, 1009);
                break;
        }
    }

    public void addFamily(String familyName, List<RoomAdd> roomAdds){
        
        showLoading();
        NetManager.addFamily(FamilyManager.getAddFamilyParams(familyName,roomAdds), new BaseCallback<String>(){

            // All success handling lives in this overload, which also receives a message shown as
            // a toast; the single-argument onSuccess below does nothing.
            @Override
            public void onSuccess(String familyId, String msg) {
                hideLoading();
                // The returned id must be a decimal integer string, because Integer.parseInt
                // throws NumberFormatException otherwise.
                Family family = new Family(Integer.parseInt(familyId),familyName);
                // The current user becomes the parent and the family is marked as the user's own.
                // FamilyManageDetailActivity relies on isMyFamily to enable editing and on the
                // parent to list the owner among the members.
                family.setParent(UserManager.getCurrentUser());
                family.setMyFamily(true);
                FamilyManager.getFamilyList().add(family);
                EventBus.getDefault().post(new EventMessage("RELOAD_FAMILY_DATA"));
                finish();
                ToastManager.showToast(msg);

            }

            @Override
            public void onSuccess(String result) {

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
    public static void startIntent(Context context) {

        Intent intent = new Intent(context, FamilyManageAddActivity.class);
        context.startActivity(intent);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1009 coming back with result code 9001 is handled; any other result, such
        // as leaving AddRoomActivity without choosing, changes nothing.
        if (requestCode == 1009 && resultCode == AddRoomActivity.RESULT_ROOM) {
            String roomName = data.getStringExtra("roomName");
            boolean exists = false;
            // This is a duplicate check by exact name. Returning a name already in the list, for
            // example one of the presets, leaves the list unchanged.
            for (RoomAdd roomAdd : roomAddList) {
                if (roomAdd.getName().equals(roomName)) exists = true;
            }
            if (!exists) {
                // A new name is appended at the end using the three-argument RoomAdd constructor
                // and then shown through the shared adapter list.
                roomAddList.add(new RoomAdd(roomName, true, false));
                addRoomAdapter.notifyDataSetChanged();
            }
        }
    }
}
