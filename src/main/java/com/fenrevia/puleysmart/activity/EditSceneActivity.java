/*
 * Builds a new multi-gateway scene or edits an existing one: the user enters a name, picks an
 * image and chooses regular and infrared devices, and saving splits the chosen devices into one
 * Scene per gateway inside a MultiScene before sending each through MqttManager. onCreate wires
 * the views first, then getIntentData reads the mode and, when editing, loads the existing
 * MultiScene into the adapter. The picture picker, the device picker and the IR code editor all
 * return through onActivityResult, which updates pic or the adapter lists that the save handler
 * reads later. In edit mode the old per-gateway scenes are deleted before the rebuilt ones are
 * added.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.SceneDeviceAdapter;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteOperatorManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.greendao.DaoHelper;
import com.fenrevia.puleysmart.greendao.mode.AirDataInfo;
import com.fenrevia.puleysmart.model.AirIndexModel;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.MultiScene;
import com.fenrevia.puleysmart.model.Scene;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;
import com.fenrevia.puleysmart.widget.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑/添加情景
 */
public class EditSceneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "type" extra; getIntentData falls back to TYPE_ADD when the extra is absent.
     */
    public static final int TYPE_ADD = 1;   //添加
    public static final int TYPE_EDIT = 2;  //编辑
    private HorizontalTitleLayout titleLayout;
    private EditText etSceneName;
    private TextView tvScenePic, tvSceneDevice;
    private ImageView ivScenePic;
    private RecyclerView rvDevice;
    private SceneDeviceAdapter sceneDeviceAdapter;

    private int type;
    /**
     * Zero-based picture index used with SceneManager.getScenePic; saving stores pic + 1, so index
     * 0 is saved as 1.
     */
    private int pic;    // 场景图片
    /**
     * The fresh scene in add mode or the loaded one in edit mode; the save handler fills a copy of
     * it, so a save that stops halfway leaves nothing behind.
     */
    private MultiScene multiScene;    // 当前编辑的情景
    /**
     * Request codes that onActivityResult uses to tell the picture picker, device picker and IR
     * code editor apart.
     */
    private final int REQUEST_CHOOSE_PIC = 1;
    private final int REQUEST_CHOOSE_DEV = 2;
    private final int REQUEST_EDIT_CODE = 3;
    /**
     * Counts device-picker results that came back OK; only an add-mode pick made before the first
     * such result asks the picker to clear earlier selections.
     */
    private int chooseDevCount = 0;   //选择设备的次数

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene);
        // initUI must run first, because getIntentData writes into titleLayout, ivScenePic and the
        // adapter created there.
        initUI();
        getIntentData();
    }

    private void initUI() {
        rvDevice = findViewById(R.id.rvDevice);
        titleLayout = findViewById(R.id.titleLayout);
        // Save handler: it validates the name, groups the adapter's devices by gateway into
        // newScene, and only when at least one group exists sends the scene over MQTT and closes
        // the screen.
        titleLayout.setRightOnclick(v -> {
            String name = etSceneName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastManager.showToast(R.string.name_empty);
                return;
            }
            // 本地情景名称不能重复
            if (SceneManager.getScene(name, multiScene) != null) {
                ToastManager.showToast(R.string.scene_same_name_local);
                return;
            }
            try {
                MultiScene newScene = null;
                MultiScene oldScene = null; // 旧的情景（编辑模式下）
                switch (type) {
                    case TYPE_ADD:      //添加情景
                        newScene = multiScene.cloneWithoutScenes();
                        break;
                    case TYPE_EDIT:     //编辑情景
                        // cloneWithoutScenes gives a copy whose scene list is rebuilt below, while
                        // clone keeps the old per-gateway scenes so they can be deleted afterward.
                        newScene = multiScene.cloneWithoutScenes();
                        oldScene = multiScene.clone();
                        break;
                }
                newScene.setName(name);
                // Stored one above the index, e.g. the third picture (pic 2) is saved as 3, which
                // matches the 1 given to a fresh scene whose pic is still 0.
                newScene.setPic(pic + 1);
                // 获取选择的普通设备和红外设备
                Gateway usedGateway = null;
                List<DeviceOperate> selectDevice = sceneDeviceAdapter.getDeviceList();
                if (!selectDevice.isEmpty()) {
                    for (DeviceOperate deviceOperate : selectDevice) {
                        // Devices with a null name are skipped entirely and do not change
                        // usedGateway.
                        if (deviceOperate.getDevice().getName() == null) {
                            continue;
                        }
                        usedGateway = deviceOperate.getDevice().getGateway();
                        // A single offline gateway aborts the whole save before any MQTT message
                        // is sent.
                        if (usedGateway.getOnline() == 0) {
                            ToastManager.showToast(R.string.gateway_offline);
                            return;
                        }
                        String gatewayId = usedGateway.getUuid();
                        // Groups by gateway uuid: devices A and B on gateway G1 and C on G2 give
                        // two Scene objects, G1 holding A and B and G2 holding C.
                        Scene scene = newScene.getScene(gatewayId);
                        if (scene == null) {
                            scene = new Scene();
                            scene.setUuid(gatewayId);
                            newScene.getScenes().add(scene);
                        }
                        scene.addDevice(deviceOperate);
                    }
                }
                // All IR devices go to one gateway: the one left from the loop above, or the first
                // online gateway when no named regular device was grouped.
                List<IrDeviceOperate> selectIrDevice = sceneDeviceAdapter.getIrDevices();
                if (!selectIrDevice.isEmpty()) {
                    // 若没有选择普通设备，则使用第一个在线的网关
                    if (usedGateway == null) {
                        usedGateway = GatewayManager.getFirstOnlineGateway();
                    }
                    if (usedGateway == null) {
                        ToastManager.showToast(R.string.add_gateway_first);
                        return;
                    } else if (usedGateway.getOnline() == 0) {
                        ToastManager.showToast(R.string.gateway_offline);
                        return;
                    }
                    final String gatewayId = usedGateway.getUuid();
                    for (IrDeviceOperate irDeviceOperate : selectIrDevice) {
                        if (irDeviceOperate.getIrDevice().getName() == null) {
                            continue;
                        }
                        Scene scene = newScene.getScene(gatewayId);
                        if (scene == null) {
                            scene = new Scene();
                            scene.setUuid(gatewayId);
                            newScene.getScenes().add(scene);
                        }
                        scene.addIr(irDeviceOperate);
                    }
                }
                // Reached when nothing was selected or every selected item had a null name.
                if (newScene.getScenes().isEmpty()) {
                    ToastManager.showToast(R.string.not_choose_dev);
                    return;
                }
                // Every old gateway scene is deleted before the rebuilt ones are added, so a
                // gateway no longer used by any selected device loses its scene.
                switch (type) {
                    case TYPE_ADD:
                        addScene(newScene);
                        break;
                    case TYPE_EDIT:
                        deleteScene(oldScene);
                        addScene(newScene);
                        break;
                }
                // Runs even when an MQTT call failed, because addScene and deleteScene catch each
                // failure themselves; addScene shows it.
                finish();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        });
        etSceneName = findViewById(R.id.etSceneName);
        tvScenePic = findViewById(R.id.tvScenePic);
        tvScenePic.setOnClickListener(this);
        tvSceneDevice = findViewById(R.id.tvSceneDevice);
        tvSceneDevice.setOnClickListener(this);
        ivScenePic = findViewById(R.id.ivScenePic);
        rvDevice.setLayoutManager(new LinearLayoutManager(this));
        // The override routes IR code editing to IrSceneSettingActivity under REQUEST_EDIT_CODE;
        // the result is applied in onActivityResult.
        sceneDeviceAdapter = new SceneDeviceAdapter(new ArrayList<>(), new ArrayList<>(), this) {
            @Override
            public void requestEditCode(IrDeviceOperate irDeviceOperate) {
                IrSceneSettingActivity.start(EditSceneActivity.this,
                        irDeviceOperate.getIrDevice().getId(), irDeviceOperate.getIrDesc(), REQUEST_EDIT_CODE);
            }
        };
        rvDevice.setAdapter(sceneDeviceAdapter);
        rvDevice.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
    }

    private void addScene(MultiScene newScene) {
        // One MQTT add per gateway scene, all carrying the same name and pic; a failure on one
        // gateway is shown and does not stop the rest.
        for (int i = 0; i < newScene.getScenes().size(); i++) {
            Scene scene = newScene.getScenes().get(i);
            try {
                if (!MqttManager.addScene(newScene.getName(), newScene.getPic(), scene)) {
                    ToastManager.showToast(R.string.save_scene_fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastManager.showToast(R.string.save_scene_fail);
            }
        }
    }

    private void deleteScene(MultiScene oldScene) {
        // One MQTT delete per old gateway scene; failures are logged and the loop continues.
        for (int i = 0; i < oldScene.getScenes().size(); i++) {
            Scene scene = oldScene.getScenes().get(i);
            try {
                MqttManager.deleteScene(scene);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getIntentData() {
        type = getIntent().getIntExtra("type", TYPE_ADD);
        if (type == TYPE_ADD) {
            titleLayout.setTitleContent(R.string.add_scene);
            // A fresh scene starts with pic 1 while the pic field stays 0, so an unchanged picture
            // saves as 1 again.
            multiScene = new MultiScene();
            multiScene.setPic(1);
            ivScenePic.setImageResource(SceneManager.getScenePic(0));
        } else if (type == TYPE_EDIT) {
            titleLayout.setTitleContent(R.string.edit_scene);
            String name = getIntent().getStringExtra("name");
            // Defaults to -1 when missing; the same value selects both the stored scene and the
            // picture shown.
            pic = getIntent().getIntExtra("pic", -1);
            multiScene = SceneManager.getScene(name, pic);
            etSceneName.setText(name);
            ivScenePic.setImageResource(SceneManager.getScenePic(pic));
            // The adapter receives flat lists, so gateway grouping is lost until the save handler
            // rebuilds it.
            sceneDeviceAdapter.setCompletedData(getDevices(multiScene), getIrDevices(multiScene));
            sceneDeviceAdapter.notifyDataSetChanged();
        }
    }

    private List<DeviceOperate> getDevices(MultiScene multiScene) {
        List<DeviceOperate> devices = new ArrayList<>();
        // Concatenates in gateway order, e.g. groups holding A and B, then C, yield A, B, C.
        List<Scene> scenes = multiScene.getScenes();
        for (Scene scene : scenes) {
            devices.addAll(scene.getDevices());
        }
        return devices;
    }

    private List<IrDeviceOperate> getIrDevices(MultiScene multiScene) {
        List<IrDeviceOperate> devices = new ArrayList<>();
        List<Scene> scenes = multiScene.getScenes();
        for (Scene scene : scenes) {
            devices.addAll(scene.getIrDevices());
        }
        return devices;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvScenePic:
                startActivityForResult(ScenePicActivity.class, REQUEST_CHOOSE_PIC);
                break;
            case R.id.tvSceneDevice:
                Intent intent = new Intent(this, PickDeviceActivity.class);
                intent.putExtra("type", PickDeviceActivity.TYPE_SCENE);
                // 是否清除已选设备，然后重新选择（仅在添加模式下首次选择时清除）
                // 编辑情景模式下，已选设备不需要清除
                switch (type) {
                    case TYPE_ADD:
                        // True only until the first OK device result increments chooseDevCount;
                        // cancelled picks do not count because onActivityResult returns early for
                        // them.
                        intent.putExtra("clear", chooseDevCount < 1);
                        break;
                    case TYPE_EDIT:
                        intent.putExtra("clear", false);
                        // In edit mode the adapter's selectData runs before the picker opens, and
                        // clear stays false.
                        sceneDeviceAdapter.selectData();
                        break;
                }
                startActivityForResult(intent, REQUEST_CHOOSE_DEV);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CHOOSE_PIC:
                // Falls back to index 0 when the picker sends no "pic".
                pic = data.getIntExtra("pic", 0);
                ivScenePic.setImageResource(SceneManager.getScenePic(pic));
                break;
            case REQUEST_CHOOSE_DEV:
                chooseDevCount++;
                // Replaces both adapter lists with the selections currently held by GatewayManager
                // and IrRemoteManager.
                sceneDeviceAdapter.setData(GatewayManager.getSelectDevice(), IrRemoteManager.getSelectIr());
                // an IR device whose codes are not stored yet is listed once they are downloaded
                IrRemoteOperatorManager.downloadCodes(this, IrRemoteManager.getSelectIr(),
                        () -> sceneDeviceAdapter.setData(GatewayManager.getSelectDevice(), IrRemoteManager.getSelectIr()));
                break;
            case REQUEST_EDIT_CODE:     //更新红外指令
                // Matches the IR device by id, 0 when missing; an unknown id ends handling without
                // changes.
                int id = data.getIntExtra("irId", 0);
                IrDeviceOperate irDeviceOperate = sceneDeviceAdapter.getIrDeviceOperate(id);
                if (irDeviceOperate == null) {
                    return;
                }
                AirIndexModel airIndexModel = (AirIndexModel) data.getSerializableExtra("index");
                // The index is derived from the chosen air settings and serves as one of the
                // database keys in the query below.
                irDeviceOperate.setIndex(IrRemoteOperatorManager.getAirIndex(airIndexModel, irDeviceOperate.getIrDevice()));
                // 从数据库查询code
                AirDataInfo airDataInfo = DaoHelper.getHelper().queryAir(this, irDeviceOperate.getIrDevice().getId() + "", irDeviceOperate.getIrDevice().getModelId(), irDeviceOperate.getIndex() + "");
                if (airDataInfo != null) {
                    String code = airDataInfo.getCode();
                    // A missing or empty code keeps the previous code, while the description below
                    // is still updated.
                    if (!TextUtils.isEmpty(code)) {
                        irDeviceOperate.setCode(code);
                    }
                }
                // 更新UI
                irDeviceOperate.setIrDesc(IrDeviceManager.getIrDesc(airIndexModel));
                sceneDeviceAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
