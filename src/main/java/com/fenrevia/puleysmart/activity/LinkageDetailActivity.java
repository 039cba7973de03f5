/*
 * Shows one linkage read-only: its name, trigger condition, action, active time window and days.
 * The linkage is found by the gateway uuid and linkage id passed in the intent. If no linkage is
 * found, the activity finishes before any view is filled in.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
import com.fenrevia.puleysmart.biz.manager.LinkageManager;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.Linkage;

public class LinkageDetailActivity extends BaseActivity {

    private Linkage linkage;

    private TextView tvLinkageName;
    private TextView tvCondition;
    private TextView tvExecute;
    private TextView tvTime;
    private TextView tvDay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linkage_detail);

        getIntentData();
        // activity is already finishing when the linkage was not found
        if (linkage == null) {
            return;
        }

        initUI();

    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing "id" extra becomes -1 and is passed to the lookup as is.
        int id = intent.getIntExtra("id", -1);
        String gatewayUuid = intent.getStringExtra("uuid");
        linkage = LinkageManager.getLinkage(gatewayUuid, id);
        if (linkage == null) {
            finish();
        }
    }

    private void initUI() {
        tvLinkageName = findViewById(R.id.tvLinkageName);
        tvCondition = findViewById(R.id.tvCondition);
        tvExecute = findViewById(R.id.tvExecute);
        tvTime = findViewById(R.id.tvTime);
        tvDay = findViewById(R.id.tvDay);

        tvLinkageName.setText(linkage.getName());
        tvCondition.setText(getConditionDesc(linkage.getConditionDev()));

        // The action text comes from the first non-null of: the IR device operation, the device
        // operation, then the scene list. If all three are null, tvExecute keeps its layout text.
        if (linkage.getIrDeviceOperate() != null) {
            tvExecute.setText(LinkageManager.getExecuteName(this, linkage.getIrDeviceOperate()));
        } else if (linkage.getOperateDevice() != null) {
            tvExecute.setText(LinkageManager.getExecuteName(this, linkage.getOperateDevice()));
        } else if (linkage.getScenes() != null) {
            tvExecute.setText(LinkageManager.getSceneNames(linkage.getScenes()));
        }

        String time;
        // Only the value 1 means all day. Otherwise the start and end times are joined with a
        // dash, so "08:00" and "18:00" show as "08:00-18:00".
        if (linkage.getAllDay() == 1) {
            time = getString(R.string.all_day);
        } else {
            time = linkage.getStartTime() + "-" + linkage.getEndTime();
        }

        tvTime.setText(time);
        tvDay.setText(LinkageManager.getLinkageDay(this, linkage.getLinkageDay()));
    }

    /**
     * Returns the device-not-exist text when the device or its name is null. Alert sensor types
     * always use the sensor wording. Other types use the open wording when operate is 1 and the
     * close wording for any other value.
     */
    private String getConditionDesc(DeviceOperate deviceOperate) {
        if (deviceOperate.getDevice() != null && deviceOperate.getDevice().getName() != null) {
            String desc;
            boolean isAlertSensor = DeviceManager.isAlertSensor(deviceOperate.getDevice().getType());
            if (isAlertSensor) {
                desc = String.format(getString(R.string.condition_sensor_desc), deviceOperate.getDevice().getName());
            } else {
                if (deviceOperate.getOperate() == 1) {
                    desc = String.format(getString(R.string.condition_open_desc), deviceOperate.getDevice().getName());
                } else {
                    desc = String.format(getString(R.string.condition_close_desc), deviceOperate.getDevice().getName());
                }
            }
            return desc;
        }
        return App.getApp().getString(R.string.device_not_exist);
    }
}
