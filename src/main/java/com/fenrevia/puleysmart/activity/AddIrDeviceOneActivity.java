/*
 * Runs the whole add-IR-device flow on one screen: one ListView is refilled for each choice, and
 * step records what its rows stand for so onItemClick can read a tap. Device types come from
 * IrDeviceManager, brands and models from NetManager, and a model is tried by sending its power
 * code through MqttManager. The match path advances on an IR_REMOTE_MATCH_CODE event rather than a
 * tap. At the end the chosen remote, type, modelId, name and room go to NetManager.addIrDevice,
 * and the returned id is stored with its room in SPManager.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.OperateResult;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.IrBrand;
import com.fenrevia.puleysmart.model.IrDeviceAdd;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.RemoteMatch;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 添加红外设备, 逐步选择: 遥控中心 (多于一个时) → 设备类型 → 品牌 → 型号 (发送电源码试用) → 名称和房间.
 * 自定义设备不选品牌型号; "按遥控匹配"由遥控中心收下原遥控器的电源码, 再列出电源码相同的型号
 */
public class AddIrDeviceOneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for step; STEP_MATCH and STEP_NAME have no tappable rows, so onItemClick has no case
     * for them.
     */
    private static final int STEP_REMOTE = 0;
    private static final int STEP_TYPE = 1;
    private static final int STEP_BRAND = 2;
    private static final int STEP_MATCH = 3;
    private static final int STEP_MODEL = 4;
    private static final int STEP_NAME = 5;

    private TextView add_ir_tip;
    private ListView add_ir_list;
    private View add_ir_name_layout;
    private EditText add_ir_name;
    private Spinner add_ir_room;

    /**
     * Set only by showList and showName, and read by onItemClick and the match event to interpret
     * input.
     */
    private int step;
    private IrRemote irRemote;
    private List<IrDeviceAdd> types;
    private IrDeviceAdd irType;
    /**
     * Replaced by each successful load so that row positions index straight into the list last
     * shown.
     */
    private List<IrBrand> brands = new ArrayList<>();
    private List<RemoteMatch> matches = new ArrayList<>();
    /**
     * Stays empty on the type-0 path; testModel sets it when the user confirms a model.
     */
    private String modelId = "";

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, AddIrDeviceOneActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRegisterEventBus(true);
        setContentView(R.layout.activity_add_ir_device_one);
        add_ir_tip = findViewById(R.id.add_ir_tip);
        add_ir_list = findViewById(R.id.add_ir_list);
        add_ir_name_layout = findViewById(R.id.add_ir_name_layout);
        add_ir_name = findViewById(R.id.add_ir_name);
        add_ir_room = findViewById(R.id.add_ir_room);
        add_ir_list.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));

        List<IrRemote> irRemotes = IrRemoteManager.getIrRemotes();
        // Without a remote center no device can be added, so the screen closes at once.
        if (irRemotes.isEmpty()) {
            ToastManager.showToast(R.string.add_ir_no_remote);
            finish();
            return;
        }
        // With exactly one remote it is chosen automatically and the remote step is skipped.
        if (irRemotes.size() == 1) {
            irRemote = irRemotes.get(0);
            showTypes();
        } else {
            List<String> names = new ArrayList<>();
            for (IrRemote r : irRemotes) {
                names.add(r.getName());
            }
            showList(STEP_REMOTE, R.string.add_ir_choose_remote, names);
        }
    }

    private void showList(int step, int tipRes, List<String> items) {
        this.step = step;
        add_ir_tip.setText(tipRes);
        // Each call swaps in a new adapter, shows the list and hides the name form.
        add_ir_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        add_ir_list.setVisibility(View.VISIBLE);
        add_ir_name_layout.setVisibility(View.GONE);
    }

    private void showTypes() {
        types = IrDeviceManager.generateIrAddData(this);
        List<String> names = new ArrayList<>();
        for (IrDeviceAdd t : types) {
            names.add(t.getName());
        }
        showList(STEP_TYPE, R.string.add_ir_choose_type, names);
    }

    private void onItemClick(int position) {
        switch (step) {
            case STEP_REMOTE:
                // Reads the remote list again by position, so it must still be in the order its
                // names were listed.
                irRemote = IrRemoteManager.getIrRemotes().get(position);
                showTypes();
                break;
            case STEP_TYPE:
                irType = types.get(position);
                // Type 0 goes straight to naming with modelId cleared, -2 starts matching with the
                // remote, and any other type lists its brands.
                if (irType.getType() == 0) {
                    modelId = "";
                    showName();
                } else if (irType.getType() == -2) {
                    startMatch();
                } else {
                    loadBrands();
                }
                break;
            case STEP_BRAND:
                // A brand id and a null code ask loadModels for that brand's models.
                loadModels(brands.get(position).getId() + "", null);
                break;
            case STEP_MODEL:
                testModel(matches.get(position));
                break;
        }
    }

    private void loadBrands() {
        showLoading();
        NetManager.getBrands(irType.getType(), new BaseCallback<List<IrBrand>>() {
            @Override
            public void onSuccess(List<IrBrand> list) {
                hideLoading();
                // Stored before showList so a tap on row n reads brands.get(n).
                brands = list;
                List<String> names = new ArrayList<>();
                for (IrBrand b : list) {
                    names.add(b.getName());
                }
                showList(STEP_BRAND, R.string.add_ir_choose_brand, names);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Every failure override calls super first so the base callback still handles the
                // error, then hides the loading view.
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
     * 让遥控中心收下原遥控器的电源码, 收到后 (IR_REMOTE_MATCH_CODE) 找电源码相同的型号
     */
    private void startMatch() {
        // An offline remote cannot take the request, so step stays at STEP_TYPE and the user can
        // pick again.
        if (!irRemote.isOnline()) {
            ToastManager.showToast(R.string.remote_offline);
            return;
        }
        // A send failure is only printed; the screen still moves to STEP_MATCH and waits for the
        // event.
        try {
            MqttManager.irRemoteMatch(irRemote);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showList(STEP_MATCH, R.string.add_ir_match_tip, new ArrayList<String>());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        // The step check drops a match code that arrives after the user has left STEP_MATCH, for
        // example once models have loaded.
        if ("IR_REMOTE_MATCH_CODE".equals(message.getAction()) && step == STEP_MATCH) {
            // On this path brandId is null and matchCode, read with an empty-string fallback, is
            // the code.
            loadModels(null, (String) message.get("matchCode", ""));
        }
    }

    /**
     * 品牌 brandId 下的型号, 或电源码为 code 的型号
     */
    private void loadModels(String brandId, String code) {
        showLoading();
        NetManager.getPowerCode(irType.getType(), brandId, code, new BaseCallback<List<RemoteMatch>>() {
            @Override
            public void onSuccess(List<RemoteMatch> list) {
                hideLoading();
                matches = list;
                List<String> names = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Rows count from 1: the first match with model id M1 is shown by formatting
                    // add_ir_model with 1 and M1.
                    names.add(getString(R.string.add_ir_model, i + 1, list.get(i).getModelId()));
                }
                // An empty result still moves to STEP_MODEL, with no rows and the no-model tip.
                showList(STEP_MODEL, list.isEmpty() ? R.string.add_ir_no_model : R.string.add_ir_choose_model, names);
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
     * 发送型号的电源码, 设备有反应即选用该型号
     */
    private void testModel(RemoteMatch match) {
        // The power code is sent first; only a failure that has a description stops here, so a
        // failure without one still shows the question.
        OperateResult result = MqttManager.operate(new IrDeviceOperate(irRemote, match.getCode()));
        if (result.getCode() != OperateResult.SUCCESS && result.getDescription() != null) {
            ToastManager.showToast(result.getDescription());
            return;
        }
        // Yes keeps this model and moves to naming; no leaves step at STEP_MODEL so another row
        // can be tried.
        new MAlertDialog.Builder(this)
                .setTitle(R.string.remind_msg)
                .setMessage(R.string.add_ir_test_ask)
                .setPositiveButton(R.string.add_ir_test_yes, (dialog, i) -> {
                    dialog.dismiss();
                    modelId = match.getModelId();
                    showName();
                })
                .setNegativeButton(R.string.add_ir_test_no, null)
                .create()
                .show();
    }

    private void showName() {
        step = STEP_NAME;
        add_ir_tip.setText(R.string.add_ir_name_tip);
        add_ir_list.setVisibility(View.GONE);
        add_ir_name_layout.setVisibility(View.VISIBLE);
        // A matched device (type -2) starts with an empty name; other types start with the type's
        // own name.
        add_ir_name.setText(irType.getType() == -2 ? "" : irType.getName());
        // addIrDevice maps the selected position back through getRooms, so getRoomNames must list
        // the rooms in the same order.
        add_ir_room.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, RoomManager.getRoomNames()));
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled here.
        switch (v.getId()) {
            case R.id.add_ir_confirm:
                addIrDevice();
                break;
        }
    }

    private void addIrDevice() {
        final String name = add_ir_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastManager.showToast(R.string.add_ir_name_empty);
            return;
        }
        // With no rooms there is nothing to attach the device to, so the tap is ignored without a
        // message.
        if (RoomManager.getRooms().isEmpty()) {
            return;
        }
        // getSelectedItemPosition is -1 when nothing is selected; Math.max turns that into the
        // first room.
        final Room room = RoomManager.getRooms().get(Math.max(0, add_ir_room.getSelectedItemPosition()));
        if (!RoomManager.irDeviceNameValid(name, room.getId())) {
            ToastManager.showToast(R.string.add_ir_name_same);
            return;
        }
        showLoading();
        // Remote and room ids go as strings, the type as an int, and modelId, which is empty for
        // type 0.
        NetManager.addIrDevice(irRemote.getId() + "", name, irType.getType(), modelId, room.getId() + "", new BaseCallback<String>() {
            @Override
            public void onSuccess(String id) {
                hideLoading();
                // The reply is the new device's id as text, for example 57, parsed to an int and
                // stored with its room id.
                SPManager.setYKRoomId(Integer.parseInt(id), room.getId());
                ToastManager.showToast(R.string.add_ir_success);
                // 首页重新读取房间和遥控中心
                EventBus.getDefault().post(new EventMessage("ADD_IR_DEVICE_COMPLIETE"));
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
}
