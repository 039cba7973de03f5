/*
 * Builds a gateway linkage rule from a form and sends it through MqttManager.addLinkage. The rule
 * has one trigger device, one action target (an ordinary device, an IR device or a list of
 * scenes), a time window and a set of weekdays. onCreate reads the gateway from the intent and
 * wires the views. The pick rows launch PickDeviceActivity or PickSceneActivity, and
 * onActivityResult reads the choice back from shared selection lists in GatewayManager,
 * IrRemoteManager and SceneManager. The fields conditionDevice, executeDevice, executeIr and
 * executeScenes hold that state until the title bar's right button checks it in a fixed order and
 * saves. For IR air conditioners, the device switch listener and setAirConditionParam keep
 * executeIr's index and JSON description in step with the shown mode and temperature.
 */
package com.fenrevia.puleysmart.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.LinkageSceneAdapter;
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
import com.fenrevia.puleysmart.model.Linkage;
import com.fenrevia.puleysmart.model.Scene;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;
import com.fenrevia.puleysmart.widget.MAlertDialog;
import com.fenrevia.puleysmart.widget.SwipeItemLayout;

import java.util.List;

import org.json.JSONObject;

public class AddLinkageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Layout variant taken from the "type" extra, defaulting to 1; the value 2 makes initUI swap
     * the device picker for the scene picker.
     */
    private int type;

    private Gateway gateway;

    private HorizontalTitleLayout titleLayout;
    private TextView tvDeviceRoom, tvConditionRoom;
    private ImageView ivOffline, ivConditionOffline;
    private ConstraintLayout layoutParam;
    private TextView tvMore, tvMode, tvAlert, tvDegree;
    private EditText etLinkageName;
    private TextView tvFrom, tvTo;
    private Button btnStartTime, btnEndTime;
    private Switch swAllDay;
    private CheckBox cbMon, cbTue, cbWed, cbThu, cbFri, cbSat, cbSun;

    private ConstraintLayout layoutChooseDevice;
    private ConstraintLayout layoutChooseCondition;
    private ConstraintLayout layoutChooseScene;
    private RecyclerView rvScene;
    private TextView tvNoCondition, tvNoDevice, tvNoScene;

    private ConstraintLayout layoutCondition, layoutDevice;
    private ImageView ivCondition, ivDevice;
    private TextView tvConditionName, tvDeviceName;
    private Switch swCondition;
    private Switch swDevice;

    /**
     * Times held as "HH:mm" strings; these are the values saved, and the two buttons show the same
     * text.
     */
    private String startTime, endTime;
    /**
     * Last hour and minute confirmed in each picker dialog; -1 means nothing confirmed yet, so the
     * dialog opens at the TimePicker's own default rather than at the "00:00"/"00:01" set at
     * startup.
     */
    private int startHour = -1, startMinute = -1, endHour = -1, endMinute = -1;

    /**
     * The trigger device. A device pick result leaves only one of executeDevice and executeIr
     * non-null, and executeScenes is filled only by the scene picker; on save executeDevice takes
     * precedence over executeIr, which takes precedence over executeScenes.
     */
    private BaseDevice conditionDevice;
    private IrDeviceOperate executeIr;
    private BaseDevice executeDevice;
    private List<Scene> executeScenes;

    /**
     * Request codes that onActivityResult tells apart; REQUEST_EDIT_CODE brings back an edited
     * AirIndexModel from IrSceneSettingActivity.
     */
    private final int REQUEST_PICK_CONDITION = 1;
    private final int REQUEST_PICK_DEVICE = 2;
    private final int REQUEST_PICK_SCENE = 3;
    private final int REQUEST_EDIT_CODE = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_linkage);
        // If no gateway matches the uuid, finish() only schedules the close, so initUI still runs
        // afterwards.
        getIntentData();
        initUI();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", LinkageGatewayActivity.TYPE_DEV);
        String uuid = intent.getStringExtra("uuid");
        gateway = GatewayManager.getGateway(uuid);
        if (gateway == null) {
            finish();
        }
    }

    private void initUI() {
        titleLayout = findViewById(R.id.titleLayout);
        tvDeviceRoom = findViewById(R.id.tvDeviceRoom);
        tvConditionRoom = findViewById(R.id.tvConditionRoom);
        ivOffline = findViewById(R.id.ivOffline);
        ivConditionOffline = findViewById(R.id.ivConditionOffline);
        layoutParam = findViewById(R.id.layoutParam);
        tvMore = findViewById(R.id.tvMore);
        tvMore.setOnClickListener(this);
        tvMode = findViewById(R.id.tvMode);
        tvAlert = findViewById(R.id.tvAlert);
        tvDegree = findViewById(R.id.tvDegree);
        // Save handler: each check shows a toast and stops at the first failure, in this order:
        // condition, action target, time window, at least one weekday, then a non-empty trimmed
        // name.
        titleLayout.setRightOnclick(l -> {
            if (conditionDevice == null) {
                ToastManager.showToast(R.string.choose_condition_plz);
                return;
            }
            if (executeIr == null && executeDevice == null && executeScenes == null) {
                ToastManager.showToast(R.string.choose_execute_staff_plz);
                return;
            }
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                // getRepeat returns seven flags, so this passes when at least one weekday box is
                // ticked; "0000000" is refused.
                if (getRepeat().contains("1")) {
                    String name = etLinkageName.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        Linkage linkage = new Linkage();
                        linkage.setName(name);
                        // condition
                        int condition = 1;
                        // Alert sensors have their condition switch hidden (see onActivityResult)
                        // and always trigger with 1; other devices use the switch state.
                        if (!DeviceManager.isAlertSensor(conditionDevice.getType())) {
                            condition = swCondition.isChecked() ? 1 : 0;
                        }
                        linkage.setConditionDev(new DeviceOperate(conditionDevice, condition));
                        // operate
                        if (executeDevice != null) {
                            int value = swDevice.isChecked() ? 1 : 0;
                            linkage.setOperateDevice(new DeviceOperate(executeDevice, value));
                        } else if (executeIr != null) {
                            // Looks up the stored code for this IR device, model and current
                            // index, which the switch listener and the edit-code result keep up to
                            // date. When no row or an empty code comes back, executeIr keeps
                            // whatever code it already had.
                            AirDataInfo info = DaoHelper.getHelper().queryAir(AddLinkageActivity.this, executeIr.getIrDevice().getId() + "", executeIr.getIrDevice().getModelId(), executeIr.getIndex() + "");
                            if (info != null) {
                                String irCode = info.getCode();
                                if (!TextUtils.isEmpty(irCode)) {
                                    executeIr.setCode(irCode);
                                }
                            }
                            linkage.setIrDeviceOperate(executeIr);
                        } else if (executeScenes != null) {
                            linkage.setScenes(executeScenes);
                        }
                        // time
                        linkage.setStartTime(startTime);
                        linkage.setEndTime(endTime);
                        // When all day is on, the switch listener has already set the times to
                        // "00:00" and "23:59".
                        linkage.setAllDay(swAllDay.isChecked() ? 1 : 0);// all day
                        linkage.setLinkageDay(getRepeat());// week
                        linkage.setUuid(gateway.getUuid());
                        // Only a true return closes the form with RESULT_OK; a false return or an
                        // exception leaves it open with the inputs intact, and the exception is
                        // only printed.
                        try {
                            if (MqttManager.addLinkage(linkage)) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastManager.showToast(R.string.name_empty);
                    }
                } else {
                    ToastManager.showToast(R.string.choose_day_plz);
                }
            } else {
                ToastManager.showToast(R.string.choose_time_plz);
            }
        });

        etLinkageName = findViewById(R.id.etLinkageName);
        tvFrom = findViewById(R.id.tvFrom);
        tvTo = findViewById(R.id.tvTo);
        btnStartTime = findViewById(R.id.btnStartTime);
        btnEndTime = findViewById(R.id.btnEndTime);
        swAllDay = findViewById(R.id.swAllDay);// all day
        // Checking fixes the window to 00:00–23:59 and hides the pickers. Unchecking restores the
        // times from the button texts, which setStartTime and setEndTime keep equal to the last
        // chosen values.
        swAllDay.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                startTime = "00:00";
                endTime = "23:59";
                tvFrom.setVisibility(View.GONE);
                btnStartTime.setVisibility(View.GONE);
                tvTo.setText(R.string.all_day);
                btnEndTime.setVisibility(View.GONE);
            } else {
                startTime = btnStartTime.getText().toString().trim();
                endTime = btnEndTime.getText().toString().trim();
                tvFrom.setVisibility(View.VISIBLE);
                btnStartTime.setVisibility(View.VISIBLE);
                tvTo.setText(R.string.to);
                btnEndTime.setVisibility(View.VISIBLE);
            }
        });

        cbMon = findViewById(R.id.cbMon);
        cbTue = findViewById(R.id.cbTue);
        cbWed = findViewById(R.id.cbWed);
        cbThu = findViewById(R.id.cbThu);
        cbFri = findViewById(R.id.cbFri);
        cbSat = findViewById(R.id.cbSat);
        cbSun = findViewById(R.id.cbSun);
        layoutChooseDevice = findViewById(R.id.layoutChooseDevice);
        layoutChooseDevice.setOnClickListener(this);
        layoutChooseCondition = findViewById(R.id.layoutChooseCondition);
        layoutChooseCondition.setOnClickListener(this);
        layoutChooseScene = findViewById(R.id.layoutChooseScene);
        layoutChooseScene.setOnClickListener(this);
        rvScene = findViewById(R.id.rvScene);
        tvNoCondition = findViewById(R.id.tvNoConditionData);
        tvNoDevice = findViewById(R.id.tvNoDeviceData);
        tvNoScene = findViewById(R.id.tvNoSceneData);
        layoutCondition = findViewById(R.id.layoutCondition);
        layoutDevice = findViewById(R.id.layoutDevice);
        ivCondition = findViewById(R.id.ivCondition);
        ivDevice = findViewById(R.id.ivDevice);
        tvConditionName = findViewById(R.id.tvConditionName);
        tvDeviceName = findViewById(R.id.tvDeviceName);
        swCondition = findViewById(R.id.swCondition);
        swDevice = findViewById(R.id.swDevice);
        // Acts only for IR targets; for an ordinary device the switch state is read directly at
        // save time.
        swDevice.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (executeIr == null) return;
            int irType = executeIr.getIrDevice().getType();
            // Type 1 is the IR kind treated as an air conditioner here. Mode and temperature come
            // from the JSON in irDesc and fall back to 0 and 16 when it is empty or a key is
            // missing.
            if (irType == 1) {
                try {
                    int mode = 0, temp = 16;
                    JSONObject object;
                    if (!TextUtils.isEmpty(executeIr.getIrDesc())) {
                        object = new JSONObject(executeIr.getIrDesc());
                        mode = object.optInt("mode", 0);
                        temp = object.optInt("temp", 16);
                    }

                    // Checked shows the parameter panel and the tvMore button that opens
                    // IrSceneSettingActivity.
                    if (isChecked) {
                        tvMore.setVisibility(View.VISIBLE);
                        layoutParam.setVisibility(View.VISIBLE);
                        tvMode.setText(IrDeviceManager.getAirConditionModeResId(mode));
                        tvDegree.setText(temp + "℃");
                    } else {
                        tvMore.setVisibility(View.GONE);
                        layoutParam.setVisibility(View.GONE);
                    }

                    AirIndexModel indexModel = new AirIndexModel();
                    // on/off flag is inverted: 0 when the switch is checked
                    indexModel.setC_onoff(isChecked ? 0 : 1);
                    indexModel.setC_mode(mode);
                    // Temperature is stored as an offset from 16; for example 26℃ becomes 10, and
                    // the default 16 becomes 0.
                    indexModel.setC_temp(temp - 16);
                    // Index and description are recomputed on every toggle, so the save-time code
                    // lookup matches the current on/off state, mode and temperature.
                    int index = IrRemoteOperatorManager.getAirIndex(indexModel, executeIr.getIrDevice());
                    executeIr.setIndex(index);
                    executeIr.setIrDesc(IrDeviceManager.getIrDesc(indexModel));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Other IR types have no parameters, so the panel and edit button stay hidden
                // either way.
                if (!isChecked) {
                    tvMore.setVisibility(View.GONE);
                    layoutParam.setVisibility(View.GONE);
                }
                layoutParam.setVisibility(View.GONE);
                tvMore.setVisibility(View.GONE);
            }
        });

        // Scene variant: the device picker row is hidden and the scene picker row shown instead.
        if (type == LinkageGatewayActivity.TYPE_SCENE) {
            layoutChooseDevice.setVisibility(View.GONE);
            tvNoDevice.setVisibility(View.GONE);
            layoutChooseScene.setVisibility(View.VISIBLE);
            tvNoScene.setVisibility(View.VISIBLE);
        }
        // Default window of 00:00 to 00:01, so both times are non-empty before the user picks any.
        setStartTime("00:00");
        setEndTime("00:01");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the btnStartTime and btnEndTime cases open the time dialogs.
        switch (v.getId()) {
            case R.id.layoutChooseDevice:
                pickDevice();
                break;
            case R.id.layoutChooseCondition:
                pickCondition();
                break;
            case R.id.layoutChooseScene:
                pickScene();
                break;
            case R.id.btnStartTime:
                chooseStartTime();
                break;
            case R.id.btnEndTime:
                chooseEndTime();
                break;
            case R.id.tvMore:
                // Passes the current irDesc so the settings screen starts from the shown mode and
                // temperature; its result comes back under REQUEST_EDIT_CODE.
                IrSceneSettingActivity.start(this, executeIr.getIrDevice().getId(), executeIr.getIrDesc(), REQUEST_EDIT_CODE);
                break;
        }
    }

    private void chooseStartTime() {
        // A null parent is passed because the view is placed in a dialog, hence the lint
        // suppression.
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_time, null);
        final TimePicker picker = contentView.findViewById(R.id.timePicker);
        if (startHour != -1) {
            picker.setCurrentHour(startHour);
            picker.setCurrentMinute(startMinute);
        }
        new MAlertDialog.Builder(this)
                .setTitle(R.string.choose_start_time)
                .setContentView(contentView)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    // Cancel leaves startTime unchanged. Confirm formats the picker as "HH:mm" and
                    // remembers the hour and minute for the next opening.
                    setStartTime(getTime(picker));
                    startHour = picker.getCurrentHour();
                    startMinute = picker.getCurrentMinute();
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * Keeps the field and the button text equal, which the all-day switch relies on when it is
     * turned off.
     */
    private void setStartTime(String time) {
        startTime = time;
        btnStartTime.setText(startTime);
    }

    /**
     * Same flow as chooseStartTime, applied to the end of the window and its own remembered hour
     * and minute.
     */
    private void chooseEndTime() {
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_time, null);
        final TimePicker picker = contentView.findViewById(R.id.timePicker);
        if (endHour != -1) {
            picker.setCurrentHour(endHour);
            picker.setCurrentMinute(endMinute);
        }
        new MAlertDialog.Builder(this)
                .setTitle(R.string.choose_end_time)
                .setContentView(contentView)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    setEndTime(getTime(picker));
                    endHour = picker.getCurrentHour();
                    endMinute = picker.getCurrentMinute();
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void setEndTime(String time) {
        endTime = time;
        btnEndTime.setText(endTime);
    }

    /**
     * Type 4 asks the picker for condition devices. The current action device is passed by mac and
     * devIndex as an exclusion, so one device cannot be both trigger and target.
     */
    private void pickCondition() {
        Intent intent = new Intent(this, PickDeviceActivity.class);
        intent.putExtra("type", PickDeviceActivity.TYPE_CONDITION);
        intent.putExtra("clear", true);
        intent.putExtra("uuid", gateway.getUuid());
        if (executeDevice != null) {
            intent.putExtra("exceptMac", executeDevice.getMac());
            intent.putExtra("exceptIndex", executeDevice.getDevIndex());
        }
        startActivityForResult(intent, REQUEST_PICK_CONDITION);
    }

    /**
     * Mirror of pickCondition with type 2, excluding the chosen trigger device.
     */
    private void pickDevice() {
        Intent intent = new Intent(this, PickDeviceActivity.class);
        intent.putExtra("type", PickDeviceActivity.TYPE_OPERATE);
        intent.putExtra("clear", true);
        intent.putExtra("uuid", gateway.getUuid());
        if (conditionDevice != null) {
            intent.putExtra("exceptMac", conditionDevice.getMac());
            intent.putExtra("exceptIndex", conditionDevice.getDevIndex());
        }
        startActivityForResult(intent, REQUEST_PICK_DEVICE);
    }

    /**
     * Counts successful scene picks. The picker is told to clear its selection only before the
     * first one, so every later pick is sent clear=false.
     */
    private int chooseSceneCount = 0;

    private void pickScene() {
        Intent intent = new Intent(this, PickSceneActivity.class);
        intent.putExtra("type", PickSceneActivity.TYPE_LINKAGE);
        intent.putExtra("clear", chooseSceneCount < 1);
        intent.putExtra("uuid", gateway.getUuid());
        startActivityForResult(intent, REQUEST_PICK_SCENE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves all current choices untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_CONDITION:
                // The picker leaves its choice in GatewayManager's shared selection list, and the
                // first entry is taken.
                conditionDevice = GatewayManager.getSelectDevice().get(0);
                ivConditionOffline.setVisibility(conditionDevice.isOnline() ? View.INVISIBLE : View.VISIBLE);
                tvNoCondition.setVisibility(View.GONE);
                layoutCondition.setVisibility(View.VISIBLE);
                ivCondition.setImageResource(DeviceManager.getDevSrc(conditionDevice.getType(), conditionDevice.getDevIndex()));
                tvConditionName.setText(conditionDevice.getName());
                tvConditionRoom.setText(conditionDevice.getRoom().getName());
                // Alert sensors show a fixed alert label instead of the on/off switch, matching
                // the fixed condition value 1 used at save time.
                if (DeviceManager.isAlertSensor(conditionDevice.getType())) {
                    swCondition.setVisibility(View.GONE);
                    tvAlert.setVisibility(View.VISIBLE);
                } else {
                    swCondition.setVisibility(View.VISIBLE);
                    tvAlert.setVisibility(View.GONE);
                }
                break;
            case REQUEST_PICK_DEVICE:
                // 1: ordinary device, 2: IR device
                int deviceType = data.getIntExtra("devType", 1);
                tvNoDevice.setVisibility(View.GONE);
                layoutDevice.setVisibility(View.VISIBLE);
                // Resets the switch and hides the IR parameter panel before the new target is set
                // up, so every new pick starts switched off.
                swDevice.setChecked(false);
                tvMore.setVisibility(View.GONE);
                layoutParam.setVisibility(View.GONE);
                // Each branch nulls the other target field, so at most one of executeDevice and
                // executeIr is set; executeScenes is not touched.
                if (deviceType == 1) {
                    executeIr = null;
                    executeDevice = GatewayManager.getSelectDevice().get(0);
                    ivOffline.setVisibility(executeDevice.isOnline() ? View.INVISIBLE : View.VISIBLE);
                    ivDevice.setImageResource(DeviceManager.getDevSrc(executeDevice.getType(), executeDevice.getDevIndex()));
                    tvDeviceName.setText(executeDevice.getName());
                    tvDeviceRoom.setText(executeDevice.getRoom().getName());
                } else if (deviceType == 2) {
                    executeDevice = null;
                    IrDevice selectIr = IrRemoteManager.getSelectIr().get(0);
                    // the code saved is looked up among the device's codes: download them if they are not stored yet
                    IrRemoteOperatorManager.downloadCodes(this, IrRemoteManager.getSelectIr(), () -> { });
                    executeIr = new IrDeviceOperate(selectIr);
                    // A new IR target starts with only c_onoff set to 1, which under the inverted
                    // flag matches the unchecked switch.
                    AirIndexModel indexModel = new AirIndexModel();
                    indexModel.setC_onoff(1);
                    int index = IrRemoteOperatorManager.getAirIndex(indexModel, executeIr.getIrDevice());
                    executeIr.setIndex(index);
                    executeIr.setIrDesc(IrDeviceManager.getIrDesc(indexModel));

                    ivOffline.setVisibility(executeIr.getIrDevice().getIrRemote().isOnline() ? View.INVISIBLE : View.VISIBLE);
                    ivDevice.setImageResource(IrDeviceManager.getDevSrc(selectIr.getType()));
                    tvDeviceName.setText(selectIr.getName());
                    tvDeviceRoom.setText(executeIr.getIrDevice().getRoom().getName());
                }
                break;
            case REQUEST_PICK_SCENE:
                // Incremented only on RESULT_OK, which is what turns off clear for later picks.
                chooseSceneCount++;
                List<Scene> picked = SceneManager.getSelectSingleGatewayScene();
                tvNoScene.setVisibility(View.GONE);
                rvScene.setVisibility(View.VISIBLE);
                // The adapter and the swipe touch listener are created once; later picks only
                // replace the data, so a second touch listener is never added.
                if (linkageSceneAdapter == null) {
                    executeScenes = picked;
                    linkageSceneAdapter = new LinkageSceneAdapter(executeScenes, this);
                    rvScene.setLayoutManager(new LinearLayoutManager(this));
                    rvScene.setAdapter(linkageSceneAdapter);
                    rvScene.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
                } else {
                    // executeScenes stays the adapter's list, so rows deleted there are not saved
                    linkageSceneAdapter.setData(picked);
                }
                break;
            case REQUEST_EDIT_CODE:
                // IrSceneSettingActivity returns the edited AirIndexModel under "index", and the
                // index and description are rebuilt from it before the view is refreshed.
                AirIndexModel indexModel = (AirIndexModel) data.getSerializableExtra("index");
                int airIndex = IrRemoteOperatorManager.getAirIndex(indexModel, executeIr.getIrDevice());
                executeIr.setIndex(airIndex);
                executeIr.setIrDesc(IrDeviceManager.getIrDesc(indexModel));
                setAirConditionParam();
                break;
        }
    }

    private LinkageSceneAdapter linkageSceneAdapter;

    /**
     * Refreshes the IR switch and panel from irDesc. Power 0 means on, matching the inverted
     * c_onoff flag, so it checks the switch and shows mode and temperature. If the switch was
     * unchecked, setChecked fires its listener, which recomputes the index and description from
     * the same mode and temperature. Power 1 leaves the view as it is.
     */
    private void setAirConditionParam() {
        try {
            int power = 1, mode = 0, temp = 16;
            JSONObject object;
            if (!TextUtils.isEmpty(executeIr.getIrDesc())) {
                object = new JSONObject(executeIr.getIrDesc());
                power = object.optInt("power", 1);
                mode = object.optInt("mode", 0);
                temp = object.optInt("temp", 16);
            }

            if (power == 0) {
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
     * Zero-pads both parts to two digits; for example 9 and 5 give "09:05", and 14 and 30 give
     * "14:30".
     */
    private String getTime(TimePicker picker) {
        StringBuilder builder = new StringBuilder();
        String h = picker.getCurrentHour() + "";
        if (h.length() == 1) {
            h = "0" + h;
        }
        builder.append(h).append(":");
        String m = picker.getCurrentMinute() + "";
        if (m.length() == 1) {
            m = "0" + m;
        }
        builder.append(m);
        return builder.toString();
    }

    // seven "0"/"1" flags, Sunday first
    private String getRepeat() {
        // For example, with only Monday and Friday ticked the result is "0100010".
        String day = "";
        day = constractDays(day, cbSun.isChecked());
        day = constractDays(day, cbMon.isChecked());
        day = constractDays(day, cbTue.isChecked());
        day = constractDays(day, cbWed.isChecked());
        day = constractDays(day, cbThu.isChecked());
        day = constractDays(day, cbFri.isChecked());
        day = constractDays(day, cbSat.isChecked());
        return day;
    }

    /**
     * Appends "1" for a ticked day and "0" otherwise; the order of the caller's calls fixes each
     * flag's position.
     */
    private String constractDays(String day, boolean isSelect) {
        if (isSelect) {
            day += "1";
        } else {
            day += "0";
        }
        return day;
    }

}
