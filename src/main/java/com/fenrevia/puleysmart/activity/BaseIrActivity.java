/*
 * Drives an infrared remote screen in two modes: in control mode a key tap sends that key's code
 * through the remote when it is online, and in learn mode a tap asks the remote to learn one key
 * at a time. Each LearnModel carries a state that setLearnType moves from 0 to 1, that bus events
 * move from 1 back to 0 on timeout or from 1 to 2 when a code arrives, and that hideLearn resets
 * from 1 to 0. Codes that arrive are stored in learnMaps under their key code. showLearn repaints
 * every model's label from its state, and addIrDeviceLearnCode uploads learnMaps and stores it
 * locally once any key has reached state 2. setData must run first, because it supplies the remote
 * and device the other methods read and turns on event delivery.
 */
package com.fenrevia.puleysmart.activity;

import android.view.View;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteOperatorManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.greendao.DaoHelper;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.LearnModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BaseIrActivity extends BaseActivity {

    /**
     * Set only by setData; the event handler, sendCMD, canLearn and the learn calls dereference
     * these, so they must be set before any of those runs.
     */
    private IrDevice irDevice;
    private IrRemote irRemote;
    /**
     * getLearnModels returns this list itself, so models added through that getter are the ones
     * every loop here walks; a model's state 0, 1 or 2 decides its label in showLearn.
     */
    private List<LearnModel> learnModels = new ArrayList<>();
    private boolean isLearn = false;//当前遥控器是否处于 学习 状态
    /**
     * Maps key code to learned code, so learning the same key again replaces the earlier entry;
     * nothing here removes entries, so each upload sends every code learned so far.
     */
    private Map<String, String> learnMaps = new HashMap<>();

    public void setData(IrRemote irRemote, IrDevice irDevice) {
        this.irRemote = irRemote;
        this.irDevice = irDevice;
        setRegisterEventBus(true);
    }

    public List<LearnModel> getLearnModels() {
        return learnModels;
    }

    public boolean isLearn() {
        return isLearn;
    }

    public void setLearn(boolean learn) {
        isLearn = learn;
    }

    /**
     * Runs on the main thread because showLearn edits views. Learn events are ignored outside
     * learn mode; a timeout returns the learning key to state 0, and a received code moves it to 2
     * and records the code under its key code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        switch (event.getAction()) {
            case "IR_REMOTE_CHANGE":
                if (irRemote.isOnline()) {
                    ToastManager.showToast(R.string.remote_online);
                } else {
                    ToastManager.showToast(R.string.remote_offline);
                }
                // The subclass hook receives the same flag the toast was chosen from.
                IrRemoteStateChange(irRemote.isOnline());
                break;
            case "IR_REMOTE_LEARN_TIMEOUT":
                if (!isLearn) {
                    return;
                }
                for (LearnModel learnModel : learnModels) {
                    if (learnModel.getLearnType() == 1) {//如果 正在学习，超时
                        learnModel.setLearnType(0);
                    }
                }
                showLearn();
                break;
            case "IR_REMOTE_LEARN_CODE":
                if (!isLearn) {
                    return;
                }
                String learnCode = (String) event.get("learnCode", "");
                for (LearnModel learnModel : learnModels) {
                    if (learnModel.getLearnType() == 1) {//如果 正在学习，记录学到的码
                        learnModel.setLearnType(2);
                        learnMaps.put(learnModel.getKeyCode(), learnCode);
                    }
                }
                showLearn();
                break;
        }
    }

    /**
     * 上传学习的数据到服务器
     */
    public void addIrDeviceLearnCode(final String deviceId, final String modelId) {
        // Nothing is sent and no loading is shown unless at least one key is in state 2; learnMaps
        // is then passed as a whole together with deviceId.
        boolean anyLearned = false;
        for (LearnModel learnModel : learnModels) {
            if (learnModel.getLearnType() == 2) {
                anyLearned = true;
            }
        }
        if (!anyLearned) {
            return;
        }
        showLoading();
        final JSONObject jsonObject = IrDeviceManager.generateLearnParams(learnMaps, deviceId);
        NetManager.addIrDeviceLearnCode(jsonObject, new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                hideLoading();
                ToastManager.showToast(R.string.ir_study_success);
                // The same JSON that was uploaded is stored locally under modelId and deviceId, so
                // local storage holds exactly what was sent.
                DaoHelper.getHelper().insetIrLearnCodeData(BaseIrActivity.this, jsonObject, modelId, deviceId);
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

    public void sendCMD(String keyCode) {
        if (irRemote.isOnline()) {
            // The device id is turned into a string by concatenation before the call.
            IrRemoteOperatorManager.OperateIr(this, irDevice.getId() + "", irDevice.getModelId(), keyCode);
        } else {
            ToastManager.showToast(R.string.remote_offline);
        }
    }

    public void resolveClick(TextView tvKey, String keyCode) {
        // In learn mode a tap starts learning only when canLearn allows it; otherwise the tap is
        // dropped and no command is sent.
        if (isLearn) {//学习模式
            if (canLearn()) {//学习
                setLearnType(tvKey, keyCode);
            }
        } else {//遥控模式
            sendCMD(keyCode);
        }
    }

    /**
     * 是否可以开始学习
     */
    public boolean canLearn() {
        // Refuses with an offline toast first; otherwise returns false while any key is in state
        // 1, so only one key learns at a time.
        boolean onlineState = irRemote.isOnline();
        if (!onlineState) {
            ToastManager.showToast(R.string.remote_offline);
            return false;
        }
        boolean canLearn = true;
        for (LearnModel learnModel : learnModels) {
            if (learnModel.getLearnType() == 1) {//学习中
                canLearn = false;
            }
        }
        return canLearn;
    }

    public void showLearn() {
        for (LearnModel learnModel : learnModels) {
            // Every label is made visible here, undoing hideLearn; a state other than 0, 1 or 2
            // keeps whatever background and text the label already had.
            learnModel.getTextView().setVisibility(View.VISIBLE);
            switch (learnModel.getLearnType()) {
                case 0:
                    learnModel.getTextView().setBackgroundResource(R.mipmap.ir_learn_start);
                    learnModel.getTextView().setText(getString(R.string.ir_study_start));
                    break;
                case 1:
                    learnModel.getTextView().setBackgroundResource(R.mipmap.ir_learn_ing);
                    learnModel.getTextView().setText(getString(R.string.ir_study_ing));
                    break;
                case 2:
                    learnModel.getTextView().setBackgroundResource(R.mipmap.ir_learn_complete);
                    learnModel.getTextView().setText(getString(R.string.ir_study_complete));
                    break;
            }
        }
    }

    public void hideLearn() {
        //将原本是正在学习的按键 恢复原正常色
        boolean isStartLearn = false;//查看强制退出时 设备是否处于 学习 状态
        // Every label is hidden, but only keys still learning are reset; learned keys keep state 2
        // and their codes stay in learnMaps.
        for (LearnModel learnModel : learnModels) {
            if (learnModel.getLearnType() == 1) {
                learnModel.setLearnType(0);
                isStartLearn = true;
            }
            learnModel.getTextView().setVisibility(View.INVISIBLE);
        }
        if (isStartLearn) {//如果是强制退出 向设备发送 停止学习
            try {
                // Exceptions from the stop request are caught so leaving learn mode still
                // completes.
                MqttManager.irRemoteStopLearn(irRemote);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始添加按键
     */
    public void setLearnType(TextView tvKey, String keyCode) {
        // Labels are compared with equals, so the model whose label is tvKey enters state 1 and
        // takes keyCode, which later names its learnMaps entry.
        for (LearnModel learnModel : learnModels) {
            if (tvKey.equals(learnModel.getTextView())) {
                learnModel.setLearnType(1);
                learnModel.setKeyCode(keyCode);
            }
        }
        boolean sent = false;
        try {
            sent = MqttManager.irRemoteLearn(irRemote);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // no answer comes to a request that was not sent: the key is not left learning
        if (!sent) {
            for (LearnModel learnModel : learnModels) {
                if (learnModel.getLearnType() == 1) {
                    learnModel.setLearnType(0);
                }
            }
        }
        showLearn();
    }

    /**
     * 红外在线状态变化
     */
    abstract void IrRemoteStateChange(boolean online);
}
