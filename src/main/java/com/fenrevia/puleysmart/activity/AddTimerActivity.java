/*
 * Builds a timer that at a chosen time and on chosen weekdays either switches a picked device on
 * or off or triggers a picked scene. The launch extra "type" selects device or scene mode. The
 * actual picking happens in other activities, whose results land in onActivityResult and fill
 * device, irDeviceOperate or multiScene and set devType. For infrared devices of type 1, the
 * switch listener and the edit-code result recompute an index and a JSON description on
 * irDeviceOperate. The title bar's right action reads all this shared state, sends the timer
 * through MqttManager, and closes the screen only when sending reports success.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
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
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.MultiScene;
import com.fenrevia.puleysmart.model.Scene;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import org.json.JSONObject;

import java.util.List;

public class AddTimerActivity extends BaseActivity implements  View.OnClickListener{

    private Button  btnChooseDevice;
    private TextView tvDeviceRoom;
    private ImageView ivOffline;
    private TextView tvMore;
    private ConstraintLayout layoutParam;
    private TextView tvMode;
    private TextView tvDegree;

    /**
     * Values of the "type" launch extra; when the extra is missing, initUI falls back to TYPE_DEV.
     */
    public static final int TYPE_DEV = 1;
    public static final int TYPE_SCENE = 2;
    private int timerType;
    private HorizontalTitleLayout titleLayout;
    private TextView tvNotChoose;
    private TextView tvDeviceName;
    private ImageView ivDevice;
    private Switch swDevice;
    private TimePicker timePicker;
    private CheckBox cbMon,cbTue,cbWed,cbThu,cbFri,cbSat,cbSun;
    private ConstraintLayout layoutDevice;
    private TextView tvSceneName;
    /**
     * Request codes that let onActivityResult tell the three child screens apart; they are a
     * separate namespace from TYPE_DEV and TYPE_SCENE even though the numbers overlap.
     */
    private final int REQUEST_CHOOSE_DEV = 1;
    private final int REQUEST_CHOOSE_SCENE = 2;
    private final int REQUEST_EDIT_CODE = 3;
    private BaseDevice device;
    private MultiScene multiScene;
    /**
     * Stays -1 until a device is picked. It becomes 1 for an ordinary device or 2 for an infrared
     * device, taken from the picker's "devType" extra.
     */
    private int devType = -1;
    /**
     * Set only while an infrared device is picked, so the switch listener guards against null
     * before using it.
     */
    private IrDeviceOperate irDeviceOperate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_timer);
        initUI();
    }

    private void initUI() {

        btnChooseDevice = findViewById(R.id.btnChooseDevice);
        tvDeviceRoom = findViewById(R.id.tvDeviceRoom);
        ivOffline = findViewById(R.id.ivOffline);
        layoutParam = findViewById(R.id.layoutParam);
        tvMore = findViewById(R.id.tvMore);
        tvMore.setOnClickListener(this);
        tvMode = findViewById(R.id.tvMode);
        tvDegree = findViewById(R.id.tvDegree);
        timerType = getIntent().getIntExtra("type",TYPE_DEV);
        titleLayout = findViewById(R.id.titleLayout);
        // Save action: each validation failure shows a toast and returns without finishing. An
        // exception from MqttManager leaves success false, so the screen stays open for another
        // try.
        titleLayout.setRightOnclick(view -> {
            boolean success = false;
            boolean isChecked = swDevice.isChecked();
            // Switch state as 1 (on) or 0 (off); only the ordinary-device branch sends it.
            int operate = isChecked?1:0;
            // No device picked yet: the toast is shown and success stays false, so nothing is
            // sent.
            if(timerType ==TYPE_DEV && devType == -1){
                ToastManager.showToast(R.string.not_choose_dev_scene);
            }else if (timerType == TYPE_DEV && devType == 1){
                // An ordinary device is checked against its own gateway, where an online value of
                // 0 means offline.
                if(device.getGateway().getOnline() == 0){
                    ToastManager.showToast(R.string.gateway_offline);
                    return;
                }
                DeviceOperate deviceOperate = new DeviceOperate(device,operate);
                try {
                    success = MqttManager.addTimer(deviceOperate,getTime(),getRepeat());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if (timerType == TYPE_DEV && devType == 2){
                // An infrared timer goes through the first online gateway rather than one tied to
                // the device; null means there is no such gateway.
                Gateway gateway = GatewayManager.getFirstOnlineGateway();
                if(gateway == null){
                    ToastManager.showToast(R.string.add_gateway_first);
                    return;
                }
                if(gateway.getOnline()==0){
                    ToastManager.showToast(R.string.gateway_offline);
                    return;
                }
                // Looks up a stored record keyed by the IR device id, its model id and the current
                // index. A non-empty stored code replaces the operation's code; otherwise the
                // existing code is sent.
                AirDataInfo airDataInfo = DaoHelper.getHelper().queryAir(this,irDeviceOperate.getIrDevice().getId()+"",irDeviceOperate.getIrDevice().getModelId(),irDeviceOperate.getIndex()+"");
                if(airDataInfo!=null){
                    String code = airDataInfo.getCode();
                    if(!TextUtils.isEmpty(code)){
                        irDeviceOperate.setCode(code);
                    }
                }
                try {
                    success = MqttManager.addTimer(gateway.getUuid(),irDeviceOperate,getTime(),getRepeat());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if(timerType ==TYPE_SCENE){
                if(multiScene == null){
                    ToastManager.showToast(R.string.choose_scene_plz);
                    return;
                }
                if(!SceneManager.isSceneGatewayOnline(multiScene)){
                    ToastManager.showToast(R.string.gateway_offline);
                    return;
                }
                // addTimer catches errors per scene itself and reports whether every timer was sent.
                try {
                    success = addTimer(multiScene);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(success){
                finish();
            }
        });
        tvNotChoose = findViewById(R.id.tvNotChoose);
        tvDeviceName = findViewById(R.id.tvDeviceName);
        ivDevice = findViewById(R.id.ivTimerDevice);
        swDevice = findViewById(R.id.swDevice);
        // Only infrared devices react to the switch. Device type 1 rebuilds its command from the
        // switch plus the mode and temperature saved in irDesc.
        swDevice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(irDeviceOperate == null){
                return;
            }
            if(irDeviceOperate.getIrDevice().getType() ==1) {
                try {
                    int tempOffset = 0;
                    int mode = 0;
                    int temp = 16;
                    // With an empty irDesc the defaults are mode 0 and 16℃, giving tempOffset 0. With
                    // temp 26, tempOffset is 26 - 16 = 10, an offset from 16.
                    if (!TextUtils.isEmpty(irDeviceOperate.getIrDesc())) {
                        JSONObject jsonObject = new JSONObject(irDeviceOperate.getIrDesc());
                        mode = jsonObject.optInt("mode", 0);
                        temp = jsonObject.optInt("temp", 16);
                        tempOffset = temp - 16;
                    }
                    if (isChecked) {
                        tvMore.setVisibility(View.VISIBLE);
                        layoutParam.setVisibility(View.VISIBLE);
                        tvMode.setText(IrDeviceManager.getAirConditionModeResId(mode));
                        tvDegree.setText(temp + "℃");
                    } else {
                        tvMore.setVisibility(View.GONE);
                        layoutParam.setVisibility(View.GONE);
                    }
                    //计算空调红外码索引
                    AirIndexModel airIndexModel = new AirIndexModel();
                    // On/off is inverted in this encoding: a checked switch gives 0 and an
                    // unchecked one gives 1. setAirConditionParam reads power 0 as "on" to match.
                    airIndexModel.setC_onoff(isChecked ? 0 : 1);
                    airIndexModel.setC_mode(mode);
                    airIndexModel.setC_temp(tempOffset);
                    int index = IrRemoteOperatorManager.getAirIndex(airIndexModel, irDeviceOperate.getIrDevice());
                    // Index and description are recomputed on every toggle, so the save action
                    // always sends the current switch state.
                    irDeviceOperate.setIndex(index);
                    irDeviceOperate.setIrDesc(IrDeviceManager.getIrDesc(airIndexModel));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Other infrared types never show the parameter panel, whatever the switch state.
                if(!isChecked) {
                    tvMore.setVisibility(View.GONE);
                    layoutParam.setVisibility(View.GONE);
                }
                    layoutParam.setVisibility(View.GONE);
                    tvMore.setVisibility(View.GONE);
            }
        });
        timePicker = findViewById(R.id.timePicker);
        cbMon = findViewById(R.id.cbMon);
        cbTue = findViewById(R.id.cbTue);
        cbWed = findViewById(R.id.cbWed);
        cbThu = findViewById(R.id.cbThu);
        cbFri = findViewById(R.id.cbFri);
        cbSat = findViewById(R.id.cbSat);
        cbSun = findViewById(R.id.cbSun);
        layoutDevice = findViewById(R.id.layoutDevice);
        tvSceneName = findViewById(R.id.tvSceneName);
        // Scene mode swaps the picker label and shows the scene name in place of device name and
        // room.
        if(timerType ==TYPE_DEV) {
            btnChooseDevice.setText(R.string.choose_device);
        }else if(timerType ==TYPE_SCENE){
            btnChooseDevice.setText(R.string.choose_scene);
            tvDeviceRoom.setVisibility(View.GONE);
            tvDeviceName.setVisibility(View.GONE);
            tvSceneName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one timer per Scene inside the MultiScene, each with its own uuid and id and the same
     * time and repeat. A failure on one scene is printed and the loop carries on with the rest;
     * the result is true only when every timer was sent.
     */
    private boolean addTimer(MultiScene multiScene){
        boolean success = true;
        List<Scene> scenes = multiScene.getScenes();
        for (Scene scene:scenes){
            try {
                success &= MqttManager.addTimer(scene.getUuid(),scene.getId(),getTime(),getRepeat());
            }catch (Exception e){
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * Zero-pads both fields to "HH:mm"; hour 7 and minute 5 give "07:05".
     */
    private String getTime(){
        String hour = timePicker.getCurrentHour()+"";
        if(hour.length()==1){
            hour = "0"+hour;
        }
        String min = timePicker.getCurrentMinute()+"";
        if(min.length()==1){
            min = "0"+min;
        }
        return hour+":"+min;
    }

    /**
     * Produces seven characters of '1' or '0' in the order Sunday to Saturday. Ticking only Monday
     * and Friday gives "0100010", and ticking none gives "0000000".
     */
    private String getRepeat(){
        String repeat = "";
        repeat = constractDays(repeat,cbSun.isChecked());
        repeat = constractDays(repeat,cbMon.isChecked());
        repeat = constractDays(repeat,cbTue.isChecked());
        repeat = constractDays(repeat,cbWed.isChecked());
        repeat = constractDays(repeat,cbThu.isChecked());
        repeat = constractDays(repeat,cbFri.isChecked());
        repeat = constractDays(repeat,cbSat.isChecked());
        return repeat;
    }

    /**
     * Appends '1' for a checked day and '0' otherwise, so each call adds exactly one character.
     */
    private String constractDays(String repeat,boolean checked){
        if(checked){
            repeat +="1";
        }else{
            repeat +="0";
        }
        return repeat;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both pickers get the same "type" and "clear" extras. Only the request code decides
            // which branch of onActivityResult handles the answer.
            case R.id.btnChooseDevice:
                if(timerType == TYPE_DEV){
                    Intent intent = new Intent(this,PickDeviceActivity.class);
                    intent.putExtra("type", PickDeviceActivity.TYPE_OPERATE);
                    intent.putExtra("clear", true);
                    startActivityForResult(intent,REQUEST_CHOOSE_DEV);
                }else if(timerType == TYPE_SCENE){
                    Intent intent = new Intent(this,PickSceneActivity.class);
                    intent.putExtra("type", PickSceneActivity.TYPE_TIMER);
                    intent.putExtra("clear", true);
                    startActivityForResult(intent,REQUEST_CHOOSE_SCENE);
                }
                break;
            case R.id.tvMore:
                // tvMore is made visible only when an infrared device is picked and the switch is
                // on. It passes the current description, and the edited settings return as
                // REQUEST_EDIT_CODE.
                IrSceneSettingActivity.start(this,irDeviceOperate.getIrDevice().getId(),irDeviceOperate.getIrDesc(),REQUEST_EDIT_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens leave the previous selection and state untouched.
        if(resultCode != RESULT_OK){
            return;
        }

        switch (requestCode){
            case REQUEST_CHOOSE_DEV:
                // A new pick resets the switch and hides the parameter panel before the new
                // device's details are filled in.
                swDevice.setChecked(false);
                tvMore.setVisibility(View.GONE);
                layoutParam.setVisibility(View.GONE);
                tvNotChoose.setVisibility(View.GONE);
                layoutDevice.setVisibility(View.VISIBLE);
                // A result without "devType" is treated as an ordinary device.
                devType = data.getIntExtra("devType",1);
                if(devType == 1) {
                    // Only the first entry of the selection list is used; an infrared pick made
                    // before is dropped.
                    irDeviceOperate = null;
                    device = GatewayManager.getSelectDevice().get(0);
                    ivOffline.setVisibility(device.isOnline() ? View.INVISIBLE : View.VISIBLE);
                    tvDeviceName.setText(device.getName());
                    ivDevice.setImageResource(DeviceManager.getDevSrc(device.getType(), device.getDevIndex()));
                    tvDeviceRoom.setText(device.getRoom().getName());
                }else if(devType == 2){
                    IrDevice irDevice = IrRemoteManager.getSelectIr().get(0);
                    // the code saved is looked up among the device's codes: download them if they are not stored yet
                    IrRemoteOperatorManager.downloadCodes(this, IrRemoteManager.getSelectIr(), () -> { });
                    ivOffline.setVisibility(irDevice.getIrRemote().isOnline() ? View.INVISIBLE : View.VISIBLE);
                    // A fresh operation starts with on/off 1, which in this screen's inverted
                    // encoding means off, matching the switch reset above.
                    irDeviceOperate = new IrDeviceOperate(irDevice);
                    //计算空调红外码索引
                    AirIndexModel airIndexModel = new AirIndexModel();
                    airIndexModel.setC_onoff(1);
                    int index = IrRemoteOperatorManager.getAirIndex(airIndexModel, irDeviceOperate.getIrDevice());
                    irDeviceOperate.setIndex(index);
                    irDeviceOperate.setIrDesc(IrDeviceManager.getIrDesc(airIndexModel));
                    tvDeviceName.setText(irDevice.getName());
                    ivDevice.setImageResource(IrDeviceManager.getDevSrc(irDevice.getType() ));
                    tvDeviceRoom.setText(irDevice.getRoom().getName());
                }
                break;
            case REQUEST_CHOOSE_SCENE:
                tvNotChoose.setVisibility(View.GONE);
                layoutDevice.setVisibility(View.VISIBLE);
                // Scene timers carry no on/off value, so the switch is hidden.
                swDevice.setVisibility(View.GONE);
                multiScene = SceneManager.getSelectScene().get(0);
                tvDeviceName.setText(multiScene.getName());
                ivDevice.setImageResource(SceneManager.getScenePic(multiScene.getPic()));
                tvSceneName.setText(multiScene.getName());
                break;
            case REQUEST_EDIT_CODE:
                // The settings screen returns an AirIndexModel under "index". It becomes the new
                // index and description, and the switch and labels are refreshed from it.
                AirIndexModel airIndexModel = (AirIndexModel) data.getSerializableExtra("index");
                int index = IrRemoteOperatorManager.getAirIndex(airIndexModel, irDeviceOperate.getIrDevice());
                irDeviceOperate.setIndex(index);
                irDeviceOperate.setIrDesc(IrDeviceManager.getIrDesc(airIndexModel));
                setAirConditionParam();
                break;
        }
    }

    /**
     * Reads power, mode and temperature back from the description, defaulting to 1, 0 and 16. Only
     * power 0 ("on" in this encoding) turns the switch on and shows mode and temperature; power 1
     * leaves the view as it is.
     */
    private void setAirConditionParam(){
        try {
            int power = 1;
            int mode = 0;
            int temp = 16;
            if (!TextUtils.isEmpty(irDeviceOperate.getIrDesc())) {
                JSONObject jsonObject = new JSONObject(irDeviceOperate.getIrDesc());
                power = jsonObject.optInt("power", 1);
                mode = jsonObject.optInt("mode", 0);
                temp = jsonObject.optInt("temp", 16);
            }
            if (power == 0) {
                // If the switch was off, setChecked also runs the switch listener. That listener
                // recomputes the index and description from the mode and temperature alone.
                swDevice.setChecked(true);
                tvMore.setVisibility(View.VISIBLE);
                layoutParam.setVisibility(View.VISIBLE);
                tvMode.setText(IrDeviceManager.getAirConditionModeResId(mode));
                tvDegree.setText(temp + "℃");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the screen in the given mode. A type other than TYPE_DEV or TYPE_SCENE matches no
     * branch, so the save action would send nothing.
     */
    public static void start(Context context,int type) {
        Intent starter = new Intent(context, AddTimerActivity.class);
        starter.putExtra("type",type);
        context.startActivity(starter);
    }
}
