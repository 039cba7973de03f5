/*
 * Key panel shared by the TV, set-top box, fan and projector screens, which only supply getKeys.
 * onCreate reads the IrDevice from the "ir" extra, finds its remote, and hands both to
 * BaseIrActivity with setData. It then builds one grid item per key name and registers each key's
 * learn-state text as a LearnModel. The title button toggles learn mode, and leaving it hides the
 * learn state and uploads the learned codes with addIrDeviceLearnCode. Key taps go to
 * resolveClick.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.LearnModel;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

/**
 * 按键面板 (电视、机顶盒、风扇、投影仪共用): 每个按键名 (IrCmd) 一个按键, 下方是它的学习状态;
 * 标题右侧切换学习模式, 退出学习时上传学到的按键
 */
public abstract class IrPanelActivity extends BaseIrActivity {

    private HorizontalTitleLayout title_layout;
    private TextView ir_remote_state;
    private IrDevice irDevice;

    /**
     * 面板的按键名
     */
    abstract String[] getKeys();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_panel);
        irDevice = getIntent().getParcelableExtra("ir");
        // The remote is looked up by the device's id. A missing extra and an unknown remote both
        // close the screen before any field below is set.
        IrRemote irRemote = irDevice == null ? null : IrRemoteManager.findIrRemote(irDevice.getId());
        if (irRemote == null) {
            finish();
            return;
        }
        setData(irRemote, irDevice);
        title_layout = findViewById(R.id.title_layout);
        title_layout.setTitleContent(irDevice.getName());
        title_layout.setRightBackText(R.string.ir_learn, View.VISIBLE);
        title_layout.setRightOnclick(v -> switchLearn());
        ((TextView) findViewById(R.id.ir_room_name)).setText(irDevice.getRoom() == null ? "" : irDevice.getRoom().getName());
        ir_remote_state = findViewById(R.id.ir_remote_state);
        // Sets the first state from the remote. Later changes arrive through the
        // IrRemoteStateChange override.
        IrRemoteStateChange(irRemote.isOnline());

        GridLayout ir_keys = findViewById(R.id.ir_keys);
        // The order of getKeys sets the order of both the grid items and the learn models.
        for (String key : getKeys()) {
            View item = getLayoutInflater().inflate(R.layout.ir_key_item, ir_keys, false);
            TextView ir_key_name = item.findViewById(R.id.ir_key_name);
            TextView ir_key_learn = item.findViewById(R.id.ir_key_learn);
            ir_key_name.setText(key);
            // Each lambda captures its own key and learn text, so a button always reports its own
            // key.
            ir_key_name.setOnClickListener(v -> resolveClick(ir_key_learn, key));
            getLearnModels().add(new LearnModel(ir_key_learn, key));
            ir_keys.addView(item);
        }
    }

    private void switchLearn() {
        // On leaving learn mode, learning is stopped and the flag cleared before the learned codes
        // are uploaded under the device's id and model.
        if (isLearn()) {
            hideLearn();
            setLearn(false);
            title_layout.setRightBackText(R.string.ir_learn, View.VISIBLE);
            addIrDeviceLearnCode(irDevice.getId() + "", irDevice.getModelId());
        } else {
            setLearn(true);
            showLearn();
            title_layout.setRightBackText(R.string.ir_learn_done, View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // 学习中退出时通知遥控中心停止学习
        if (isLearn()) {
            // Only hideLearn runs here, so codes learned but not confirmed with the title button
            // are not uploaded.
            hideLearn();
        }
        super.onDestroy();
    }

    @Override
    void IrRemoteStateChange(boolean online) {
        ir_remote_state.setText(online ? R.string.remote_online : R.string.remote_offline);
    }
}
