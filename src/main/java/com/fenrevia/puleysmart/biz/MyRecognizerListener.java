/*
 * Turns finished speech-recognition results into smart-home actions and chat replies. Partial
 * results are buffered until the final one arrives. onResult then sorts the text in a fixed order:
 * a yes/no answer, a sweep-direction follow-up, an on/off command, an air-conditioner mode, a
 * sweep, a temperature, a scene, and finally keyword chat or navigation. Ordinary devices are
 * driven through MqttManager and infrared remotes through IrRemoteOperatorManager, and replies go
 * to the Chatter. The fields similarDevice, operateIr, operate, ask and airTypeTemp carry a
 * pending question from one result to the next. Batches of on/off commands run on a private thread
 * pool and post their replies back to the UI thread.
 */
package com.fenrevia.puleysmart.biz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.CameraManageListActivity;
import com.fenrevia.puleysmart.activity.FamilyManageActivity;
import com.fenrevia.puleysmart.activity.RoomManageActivity;
import com.fenrevia.puleysmart.activity.SetLockPasswordActivity;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteOperatorManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.VibrateManager;
import com.fenrevia.puleysmart.biz.manager.WifiDeviceManager;
import com.fenrevia.puleysmart.biz.speech.OperateDevice;
import com.fenrevia.puleysmart.biz.speech.OperateDeviceResult;
import com.fenrevia.puleysmart.biz.speech.OperateYKResult;
import com.fenrevia.puleysmart.biz.speech.SpeakOperateResult;
import com.fenrevia.puleysmart.biz.speech.SpeakResultManager;
import com.fenrevia.puleysmart.biz.speech.SpeechManager;
import com.fenrevia.puleysmart.model.AirIndexModel;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.MultiScene;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.Scene;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 听写监听器。
 */
public class MyRecognizerListener implements RecognizerListener {

    /**
     * 识别到的文本字符串
     */
    private StringBuilder sb = new StringBuilder();

    /**
     * 识别的聊天者
     */
    private Chatter chatter;

    /**
     * 语音操作设备结果的集合
     */
    private ArrayList<SpeakOperateResult> operateResultList = new ArrayList<>();

    /**
     * 创建语音操作监听器
     *
     * @param chatter 聊天者
     */
    public MyRecognizerListener(Chatter chatter) {
        // The pool keeps 3 core threads and 5 at most, with a 1 second keep-alive and a bounded
        // queue of 128. Extra threads are only created once that queue is full. When 5 threads are
        // busy and 128 tasks are queued, execute throws RejectedExecutionException, which
        // onResult's catch absorbs.
        this.chatter = chatter;
        poolExecutor = new ThreadPoolExecutor
                (3, 5, 1, TimeUnit.SECONDS,
                        new LinkedBlockingDeque<Runnable>(128));
    }

    /**
     * Called when the user starts talking. It switches the chat indicator to state 0, gives a
     * short vibration and shows the start-speaking prompt.
     */
    @Override
    public void onBeginOfSpeech() {// 开始
        chatter.toggleChatIndicator(0);
        VibrateManager.vibrateShort();
        chatter.instruct(chatter.getActivity().getString(R.string.start_speaking));
    }

    /**
     * Shows the recognizing prompt while the final result is still pending.
     */
    @Override
    public void onEndOfSpeech() {// 结束
        chatter.instruct(chatter.getActivity().getString(R.string.recognizing));
    }

    /**
     * Set to true by askDetail.
     */
    private boolean isAsking;// 提问状态
    /**
     * Full sentence of a mode command whose device name matched nothing. switchAirType replays it
     * once and clears it, so a temperature in that sentence can still be applied after the user
     * confirms the device.
     */
    private String airTypeTemp;// 待重新处理的空调模式语句
    /**
     * Name of a device found by a fuzzy or similar-name search. It waits here for a yes/no answer
     * or a sweep direction. Most branches of onResult reset it to null before handling a new
     * command.
     */
    private String similarDevice;// 模糊设备名称
    /**
     * Infrared action waiting for confirmation. It holds a mode word such as 制冷, a sweep type such
     * as 扫风 or 上下, or a bare temperature such as "26". When it is null, the confirmation branch
     * treats the pending action as an on/off or stop of an ordinary device.
     */
    private String operateIr;// 待确认的红外操作
    /**
     * Read by the confirmation branch as 1 for on, 0 for off and 2 for stop. The local String
     * named operate in the mode branch of onResult shadows this field and does not change it.
     */
    private int operate;// 操作

    // 操作设备的关键字
    private final String[] OPEN_KEYWORD = new String[]{"开启", "开", "turn on the", "open the",
            "turn on", "open"
    };
    /**
     * isOperation scans these arrays in order and uses the first keyword found. Longer forms
     * therefore come before their prefixes: "关闭客厅灯" matches 关闭 and yields "客厅灯", and "turn off the
     * lamp" matches "turn off the" and yields "lamp", not "the lamp". OPEN_KEYWORD puts 开启 before
     * 开 for the same reason.
     */
    private final String[] CLOSE_KEYWORD = new String[]{"关闭", "关掉", "关", "turn off the", "close the",
            "turn off", "close"
    };
    /**
     * Reached only through getKeyWord(3), which isStopOperation uses.
     */
    private final String[] STOP_KEYWORD = new String[]{"停", "停止", "暂停", "stop"};

    // 用于关闭聊天界面
    private Handler handler = new Handler();

    /**
     * Kind of question waiting for a yes/no answer. The *ByPerhapsName methods set it to
     * SIMILAR_DEVICE and askDetail sets it to OPERATE_DETAIL. It returns to null after any answer
     * is recognized.
     */
    private Ask ask;

    // 执行设备操作的线程池
    private ThreadPoolExecutor poolExecutor;

    /**
     * Entry point for each recognized utterance. Only the final call does work. After that, the
     * branches are tried in a fixed order and the first match wins: for example, a sentence
     * containing both 制冷 and 情景 is handled as a mode command. Every path ends in the finally
     * block.
     */
    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        // Non-final pieces are concatenated into sb. Processing waits for the call with isLast set
        // to true.
        if (!isLast) {
            sb.append(recognizerResult.getResultString());
            return;
        }

        String text = sb.toString();
        // The buffer is replaced before any processing, so the next utterance starts empty even if
        // handling below throws.
        sb = new StringBuilder();
        text = Utils.dehydrate(text);

        // Puts the prompt back to its ready state before the reply is built.
        chatter.instruct(chatter.getActivity().getString(R.string.btn_speak_ready));

        // The catch swallows any exception from the whole dispatch, such as a
        // NumberFormatException from a temperature. The finally block still runs on the early
        // returns inside the on/off branch.
        try {
            // isAnswer needs the whole text to equal one of the listed words, so a longer sentence
            // such as 是的打开灯 falls through to the command branches.
            if (isAnswer(text)) {
                if (isPositiveAnswer(text)) {
                    LogUtil.d("Asking", "onResult: " + ask);
                    // The similar-device question comes from switchAirTypeByPerhapsName,
                    // windAirByPerhapsName or ThermostatAirByPerhapsName. operateIr shows which of
                    // the three set it, and similarDevice holds the name the user has now
                    // confirmed.
                    if (ask == Ask.SIMILAR_DEVICE) {
                        if (operateIr != null) {
                            // The confirming word itself is passed as text. A short answer such as
                            // 是 fails switchAirType's length check, so the mode is sent by its
                            // second part, after any saved airTypeTemp sentence has been replayed.
                            if (operateIr.contains("制冷") || operateIr.contains("除湿")
                                    || operateIr.contains("送风") || operateIr.contains("制热")
                                    || operateIr.contains("自动")) {
                                // 空调模式, 特殊处理
                                switchAirType(similarDevice.replaceAll("[。，]", ""),
                                        operateIr, text, true);
                            } else {
                                // A sweep question stored 上下 or 左右, either directly or as part of
                                // 上下扫风 or 左右扫风, and that word becomes the direction.
                                if (operateIr.contains("上下") || operateIr.contains("左右")) {
                                    windAir(similarDevice.replaceAll("[。，]", ""),
                                            operateIr.contains("上下") ? "上下" : "左右", text);
                                } else {
                                    // Left over is a bare temperature from
                                    // ThermostatAirByPerhapsName. For example, operateIr "26"
                                    // gives contains("26") = "0_26", and its second part "26" is
                                    // the temperature sent.
                                    if (!"".equals(contains(operateIr))) {
                                        ThermostatAir(similarDevice.replaceAll("[。，]", ""),
                                                contains(operateIr).split("_")[1], text, true);
                                    }
                                }
                            }
                        } else {// 开关设备
                            // No infrared action is pending, so the field operate picks on (1),
                            // off (0) or stop (2) for similarDevice.
                            if (operate == 1) {
                                operateDevOrYk(similarDevice, 1, text);
                            } else if (operate == 0) {
                                operateDevOrYk(similarDevice, 0, text);
                            } else if (operate == 2) {
                                stopDev(similarDevice, text);
                            }
                        }
                    } else if (ask == Ask.OPERATE_DETAIL) {
                        // A batch reported a detail line and askDetail stored its results in
                        // operateResultList. handleResult with true turns them into per-device
                        // lines, which are shown with chat type 2.
                        chatter.chat(new String[]{text}, 0);
                        for (String resultStr : SpeakResultManager.getSpeakResultManager().handleResult(operateResultList, true)) {
                            chatter.chat(new String[]{resultStr}, 2);
                        }
                    } else {
                        // A positive answer with no question pending gets the not-understood
                        // reply.
                        chatter.chat(new String[]{text}, 0);
                        chatter.chat(negativeResponse(), 1);
                    }
                } else if (isNegativeAnswer(text)) {
                    chatter.chat(new String[]{text}, 0);
                    if (similarDevice != null) {
                        chatter.chat(getItResponse(), 1);
                    } else {
                        chatter.chat(negativeResponse(), 1);
                    }
                }
                // the question is answered
                ask = null;

            } else if (text.contains("上下") && similarDevice != null && "扫风".equals(operateIr)) {// 上下扫风
                // Follow-up to windAir's askAirSweep question, which stored the device and 扫风. A
                // reply containing 上下 supplies the missing direction.
                operateIr = "上下";
                // similarDevice is a real device name, so the similar-name search normally
                // succeeds. The fuzzy search is the fallback.
                if (!windAir(similarDevice, operateIr, text)) {// 未找到相似名称的设备
                    windAirByPerhapsName(similarDevice, operateIr);
                }
                // The pending sweep state is dropped whether or not the command went out, so a
                // second 上下 does nothing.
                operateIr = null;
                similarDevice = null;
            } else if (text.contains("左右") && similarDevice != null && "扫风".equals(operateIr)) {// 左右扫风
                // Same follow-up as above for the 左右 direction.
                operateIr = "左右";
                if (!windAir(similarDevice, operateIr, text)) {// 未找到相似名称的设备
                    windAirByPerhapsName(similarDevice, operateIr);
                }
                operateIr = null;
                similarDevice = null;
            } else if (SpeechManager.getSpeechManager().isOpenOrClose(text)) {// 开关设备
                // Full stops and commas the recognizer adds are removed before parsing, so they
                // cannot end up inside a device name.
                text = text.replaceAll("[。，]", "");
                List<OperateDevice> list = SpeechManager.getSpeechManager().handleSpeechWord(text);
                // No device was parsed. The text is tried as a scene name first, then, if Wi-Fi
                // devices exist, as "keyword + name" through isOpenOperation and isCloseOperation,
                // and otherwise it gets a cannot-find reply.
                if (list.size() <= 0) {
                    MultiScene scene = SceneManager.getSceneBySimilarName(text);// 判断是否是情景
                    if (scene != null) {
                        chatter.chat(new String[]{scene.getName()}, 0);
                        List<Scene> scenes = scene.getScenes();
                        for (Scene scene1 : scenes) {
                            MqttManager.executeScene(scene1);
                        }
                        chatter.chat(positiveResponse(), 1);
                    } else {
                        // The keyword split is only tried when WifiDeviceManager has at least one
                        // device. Open is tested before close. For example, "打开客厅灯" matches 开 and
                        // gives the name "客厅灯".
                        if (WifiDeviceManager.getWifiDevices().size() > 0) {
                            String openDeviceName = isOpenOperation(text);
                            if (openDeviceName != null) {
                                boolean b = operateDevOrYk(openDeviceName, 1, text);
                                if (!b) {
                                    chatter.chat(new String[]{text}, 0);
                                    // The app's configured language is compared with Chinese. Any
                                    // other language gets the English wording.
                                    if (chatter.getActivity().getResources().getConfiguration()
                                            .locale.getLanguage()
                                            .equals(Locale.CHINESE.getLanguage())) {
                                        chatter.chat(cantFindResponse("该设备"),
                                                1);
                                    } else {
                                        chatter.chat(cantFindResponse("this device"),
                                                1);
                                    }
                                }
                                // Leaving here still runs the finally block. The batch loop below
                                // would have nothing to do anyway because list is empty.
                                return;
                            }

                            String closeDeviceName = isCloseOperation(text);
                            if (closeDeviceName != null) {
                                boolean b = operateDevOrYk(closeDeviceName, 0, text);
                                if (!b) {
                                    chatter.chat(new String[]{text}, 0);
                                    if (chatter.getActivity().getResources().getConfiguration()
                                            .locale.getLanguage()
                                            .equals(Locale.CHINESE.getLanguage())) {
                                        chatter.chat(cantFindResponse("该设备"),
                                                1);
                                    } else {
                                        chatter.chat(cantFindResponse("this device"),
                                                1);
                                    }
                                }

                                return;
                            }

                            // Wi-Fi devices exist, but neither an open nor a close keyword left a
                            // non-empty name.
                            chatter.chat(new String[]{text}, 0);
                            chatter.chat(negativeResponse(), 1);
                        } else {
                            chatter.chat(new String[]{text}, 0);
                            // The check is repeated on the punctuation-free text. If it still
                            // reads as on/off, a cannot-find reply is chosen instead of the
                            // generic one.
                            if (SpeechManager.getSpeechManager().isOpenOrClose(text)) {
                                if (chatter.getActivity().getResources().getConfiguration()
                                        .locale.getLanguage()
                                        .equals(Locale.CHINESE.getLanguage())) {
                                    chatter.chat(cantFindResponse("该设备"),
                                            1);
                                } else {
                                    chatter.chat(cantFindResponse("this device"),
                                            1);
                                }
                            } else {
                                chatter.chat(negativeResponse(), 1);
                            }
                        }
                    }
                }
                // The user's text is echoed once for the whole batch, before any task reports.
                if (list.size() > 0) {
                    chatter.chat(new String[]{text}, 0);
                }
                // Set when a single-remote operation targets a remote whose type is 0. That remote
                // is still submitted above, and the notice is added after the batch is queued.
                boolean hasOOA = false;// 是否有不支持语音操作的遥控器

                // One Runnable is queued per parsed operation, each with its own results list.
                // With the 128-slot queue, at most 3 of them run at once until the queue fills.
                // Replies from different operations can therefore arrive in any order.
                for (OperateDevice operation : list) {//开关设备操作开始
                    ArrayList<SpeakOperateResult> results = new ArrayList<>();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A null single device with a device list means one command covers
                            // several devices, for example every light in a room.
                            if (operation.getDevice() == null && operation.getDevices() != null) {// 多个设备
                                if (operation.getDevices().size() > 0) {

                                    for (BaseDevice device : operation.getDevices()) {
                                        // The security system is matched by name or by type. It is
                                        // handed to operateSecurity, which applies the action to
                                        // every alert sensor and adds nothing to results.
                                        if (!"安防系统".equals(device.getName()) && !
                                                "security".equals(device.getType())) {// 非安防
                                            // Door locks get the password dialog, which has to be
                                            // built on the UI thread. In this multi-device branch
                                            // the dialog appears whatever the spoken action is,
                                            // and no result is recorded for the lock.
                                            if (((device.getType().equals("door_lock_1")))) {// 是否为门锁
                                                chatter.getActivity().runOnUiThread(() -> {
                                                    MyRecognizerListener.this.openFinger(device);
                                                });

                                            } else if ((device.getType().equals("curtain"))) {// 窗帘
                                                SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                                // An action whose name contains 停 sends operation 2
                                                // to the curtain, the same value stopDev uses. Any
                                                // other action passes its own operation code
                                                // through.
                                                if (operation.getAction().getName().contains("停")) {
                                                    DeviceOperate deviceOperate = new DeviceOperate(device, 2);
                                                    OperateResult result = MqttManager.operate(deviceOperate);
                                                    OperateDeviceResult devResult = new OperateDeviceResult(device, result);
                                                    speakOperateResult.setOperateDeviceResult(devResult);
                                                    results.add(speakOperateResult);
                                                } else {
                                                    DeviceOperate deviceOperate = new DeviceOperate(device, operation.getAction().getOprate());
                                                    OperateResult result = MqttManager.operate(deviceOperate);
                                                    OperateDeviceResult devResult = new OperateDeviceResult(device, result);
                                                    speakOperateResult.setOperateDeviceResult(devResult);
                                                    results.add(speakOperateResult);
                                                }
                                            } else {
                                                LogUtil.d("SpeechManager", "deviceName: " + device.getName());
                                                SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                                DeviceOperate deviceOperate = new DeviceOperate(device, operation.getAction().getOprate());
                                                OperateResult result = MqttManager.operate(deviceOperate);
                                                OperateDeviceResult devResult = new OperateDeviceResult(device, result);
                                                speakOperateResult.setOperateDeviceResult(devResult);
                                                results.add(speakOperateResult);
                                            }
                                        } else {
                                            operateSecurity(operation.getAction().getOprate());
                                        }
                                        // Messages are spaced 200 ms apart on this worker thread.
                                        // For example, five devices keep it busy for at least one
                                        // second.
                                        try {// 每条消息延迟200ms
                                            Thread.sleep(200);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else if (operation.getYkModel() == null && operation.getYkModels() != null) {// 多个遥控器
                                // Operation 1 opens each remote. Any other code, such as 0, goes
                                // through closeYK.
                                if (operation.getYkModels().size() > 0) {
                                    for (IrDevice ykModel : operation.getYkModels()) {
                                        SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                        OperateResult result = (operation.getAction().getOprate() == 1) ? openYK(ykModel) : closeYK(ykModel);

                                        OperateYKResult ykResult = new OperateYKResult(ykModel, result);
                                        speakOperateResult.setOperateYKResult(ykResult);
                                        results.add(speakOperateResult);
                                        try {// 每条消息延迟200ms
                                            Thread.sleep(200);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // A single device is only handled when the action code is not -1.
                                // A -1 action is skipped here and in the single-remote check
                                // below.
                                if ((operation.getDevices() == null)
                                        && (operation.getDevice() != null)
                                        && operation.getAction().getOprate() != -1) {// 单设备
                                    if (!"安防系统".equals(operation.getDevice().getName()) && !
                                            "security".equals(operation.getDevice().getType())) {// 非安防
                                        // For a single lock, only an open command shows the
                                        // password dialog. Any other command gets the
                                        // finger_no_open message, posted to the UI thread because
                                        // this code runs on a pool thread.
                                        if (operation.getDevice().getType().equals("door_lock_1")) {// 是否为门锁
                                            if ((operation.getAction().getOprate() == 1)) {// 是否为开命令
                                                chatter.getActivity().runOnUiThread(() -> {
                                                    MyRecognizerListener.this.openFinger(operation.getDevice());
                                                });

                                            } else {
                                                chatter.getActivity().runOnUiThread(() -> {
                                                    chatter.chat(new String[]{App.getApp().getString(R.string.finger_no_open)}, 1);
                                                });
                                            }
                                        } else if (operation.getDevice().getType().equals("curtain")) {// 窗帘
                                            SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                            if (operation.getAction().getName().contains("停")) {
                                                OperateResult result = MqttManager.operate(new DeviceOperate(operation.getDevice(), 2));
                                                OperateDeviceResult devResult = new OperateDeviceResult(operation.getDevice(), result);
                                                speakOperateResult.setOperateDeviceResult(devResult);
                                                results.add(speakOperateResult);
                                            } else {
                                                OperateResult result = MqttManager.operate(new DeviceOperate(operation.getDevice(), operation.getAction().getOprate()));
                                                OperateDeviceResult devResult = new OperateDeviceResult(operation.getDevice(), result);
                                                speakOperateResult.setOperateDeviceResult(devResult);
                                                results.add(speakOperateResult);
                                            }

                                        } else {

                                            // Text prefix for the debug log only. An action code
                                            // of 0 is logged as close and anything else as open.
                                            String deviceRoomName = (operation.getAction().getOprate() == 0) ? "关闭  one_deviceRoomName:  " : "打开  one_deviceRoomName:  ";
                                            LogUtil.d("SpeechManager", deviceRoomName + operation.getDevice().getRoom().getName() + "   one_deviceName:   " + operation.getDevice().getName());

                                            SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                            OperateResult result = MqttManager.operate(new DeviceOperate(operation.getDevice(), operation.getAction().getOprate()));
                                            OperateDeviceResult devResult = new OperateDeviceResult(operation.getDevice(), result);
                                            speakOperateResult.setOperateDeviceResult(devResult);
                                            results.add(speakOperateResult);
                                        }

                                    } else {
                                        operateSecurity(operation.getAction().getOprate());
                                    }
                                }
                                // This is checked separately from the single-device case above. An
                                // operation carrying both a device and a remote operates both, and
                                // both results go into the same list.
                                if ((operation.getYkModels() == null)
                                        && (operation.getYkModel() != null)
                                        && operation.getAction().getOprate() != -1) {// 单遥控器
                                    SpeakOperateResult speakOperateResult = new SpeakOperateResult();
                                    OperateResult result = (operation.getAction().getOprate() == 1) ? openYK(operation.getYkModel()) : closeYK(operation.getYkModel());
                                    OperateYKResult ykResult = new OperateYKResult(operation.getYkModel(), result);
                                    speakOperateResult.setOperateYKResult(ykResult);
                                    results.add(speakOperateResult);

                                    String ykRoomName = (operation.getAction().getOprate() == 0) ? "关闭  one_ykRoomName:  " : "打开  one_ykRoomName:  ";
                                    LogUtil.d("SpeechManager", ykRoomName + operation.getYkModel().getRoom().getName() + "   one_ykName:   " + operation.getYkModel().getName());

                                }
                            }
                            // Becomes true when any summary line contains 详情. That marks a mixed
                            // or detailed outcome worth offering to expand.
                            final boolean[] needDetail = {false};
                            // handleResult with false gives the short summary lines for this
                            // task's results only.
                            ArrayList<String> operateResults = SpeakResultManager.getSpeakResultManager().handleResult(results, false);

                            for (String str : operateResults) {
                                if (str.contains("详情")) {// 如果是成功和失败的详情
                                    needDetail[0] = true;
                                }
                            }
                            // chat touches views, so the summary is posted to the UI thread from
                            // this worker.
                            chatter.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (String str : operateResults) {
                                        chatter.chat(new String[]{str}, 1);// 展示结果
                                    }
                                }
                            });
                            LogUtil.d("Asking", "needDetail: " + needDetail[0]);
                            if (needDetail[0]) {
                                // operateResultList is shared by all tasks, so a later task
                                // replaces the results of an earlier one. The list and the
                                // question are set on the UI thread, where the answer reads them.
                                chatter.getActivity().runOnUiThread(() -> {
                                    operateResultList.clear();
                                    operateResultList.addAll(results);
                                    askDetail();
                                });
                            }

                        }
                    };
                    // A rejection from a full pool throws out of the loop. Operations already
                    // queued still run.
                    poolExecutor.execute(runnable);

                }//开关设备操作结束
                // Only single-remote operations whose remote type is 0 raise the no-support
                // notice.
                if (list.size() > 0) {
                    for (OperateDevice operation : list) {
                        if (operation.getYkModels() == null && operation.getYkModel() != null
                                && operation.getYkModel().getType() == 0) {
                            hasOOA = true;
                        }
                    }
                    if (hasOOA) {
                        chatter.chat(new String[]{App.getApp().getString(R.string.speak_no_support)}, 1);
                    }
                }
            } else if (text.contains("制冷") || text.contains("除湿") || text.contains("送风")
                    || text.contains("制热") || text.contains("自动")
                    || text.toLowerCase().contains("refrigeration mode")
                    || text.toLowerCase().contains("heating mode")
                    || text.toLowerCase().contains("supply mode")
                    || text.toLowerCase().contains("dehumidification mode")
                    || text.toLowerCase().contains("auto mode")
                    ) {// 空调模式
                // A new mode command replaces any pending similar-device or sweep question, so a
                // later yes cannot act on stale state.
                similarDevice = null;
                operateIr = null;
                String operate = "";
                String deviceName = "";
                // Chinese mode words are checked before the English phrases, and the device name
                // is everything in front of the mode word. For example, "客厅空调制冷" gives operate 制冷
                // and deviceName "客厅空调".
                if (text.contains("制冷")) {
                    operate = "制冷";
                    deviceName = text.substring(0, text.indexOf("制冷"));
                } else if (text.contains("除湿")) {
                    operate = "除湿";
                    deviceName = text.substring(0, text.indexOf("除湿"));
                } else if (text.contains("送风")) {
                    operate = "送风";
                    deviceName = text.substring(0, text.indexOf("送风"));
                } else if (text.contains("制热")) {
                    operate = "制热";
                    deviceName = text.substring(0, text.indexOf("制热"));
                } else if (text.contains("自动")) {
                    operate = "自动";
                    deviceName = text.substring(0, text.indexOf("自动"));
                } else if (text.toLowerCase().contains("refrigeration mode")) {
                    operate = "制冷";
                    // For English, trim() drops the space before the mode phrase. For example,
                    // "bedroom air auto mode" gives "bedroom air".
                    deviceName = text.substring(0, text.toLowerCase().indexOf("refrigeration mode")).trim();
                } else if (text.toLowerCase().contains("heating mode")) {
                    operate = "制热";
                    deviceName = text.substring(0, text.toLowerCase().indexOf("heating mode")).trim();
                } else if (text.toLowerCase().contains("supply mode")) {
                    operate = "送风";
                    deviceName = text.substring(0, text.toLowerCase().indexOf("supply mode")).trim();
                } else if (text.toLowerCase().contains("dehumidification mode")) {
                    operate = "除湿";
                    deviceName = text.substring(0, text.toLowerCase().indexOf("dehumidification mode")).trim();
                } else if (text.toLowerCase().contains("auto mode")) {
                    operate = "自动";
                    deviceName = text.substring(0, text.toLowerCase().indexOf("auto mode")).trim();
                }
                // Punctuation is removed so the name can match stored device names.
                deviceName = deviceName.replaceAll("[。，]", "");
                // When no remote matches, the sentence is saved in airTypeTemp for replay and
                // echoed here, because switchAirType only echoes on a match. The fuzzy search may
                // then ask the user to confirm a device.
                if (!switchAirType(deviceName, operate, text, true)) {// 未找到相似名称的设备
                    airTypeTemp = text;
                    chatter.chat(new String[]{text}, 0);
                    switchAirTypeByPerhapsName(deviceName, operate);
                }
            } else if (text.contains("扫风")) {// 空调扫风

                // A new sweep command also drops any earlier pending question.
                similarDevice = null;
                operateIr = null;

                String deviceName = "";
                String windType = "扫风";
                if (text.contains("上下扫风") || text.contains("左右扫风")) {
                    // 上下 and 左右 are two characters long, so cutting two before 扫风 removes the
                    // direction. For example, in "卧室空调上下扫风" 扫风 starts at 6, and substring(0, 4)
                    // gives "卧室空调".
                    deviceName = text.substring(0, text.indexOf("扫风") - 2).replaceAll("[。，]", "");
                    if (text.contains("上下扫风")) {
                        windType = "上下扫风";
                    } else {
                        windType = "左右扫风";
                    }
                } else {
                    // A bare 扫风 keeps windType 扫风, and windAir then asks the user for a direction.
                    deviceName = text.substring(0, text.indexOf("扫风"));
                }
                // windAir echoes the text itself when it finds a remote, so the text is echoed
                // here only for the not-found path.
                if (!windAir(deviceName, windType, text)) {// 未找到相似名称的设备
                    chatter.chat(new String[]{text}, 0);
                    windAirByPerhapsName(deviceName, windType);
                }
            } else if (!"".equals(contains(text))) {// 空调温度

                similarDevice = null;
                operateIr = null;

                // The first number from contains is where the two digits start, and everything
                // before it is taken as the device name. For example, "客厅空调26度" gives "4_26", so
                // the name is "客厅空调" and the temperature is "26".
                String deviceName = text.substring(0, Integer.parseInt(contains(text).split("_")[0])).replaceAll("[。，]", "").trim();
                // A remote that is found but given a temperature outside 16–30 still counts as
                // found, so no fuzzy search follows.
                if (!ThermostatAir(deviceName, contains(text).split("_")[1], text, true)) {// 未找到相似名称的设备
                    chatter.chat(new String[]{text}, 0);
                    ThermostatAirByPerhapsName(deviceName, contains(text).split("_")[1]);
                }
            } else if (text.contains("情景")) {// 执行情景

                similarDevice = null;
                operateIr = null;

                // 情景 is two characters, so the scene name is what follows it. For example,
                // "执行情景回家" gives "回家".
                String sceneName = text.substring(text.indexOf("情景") + 2).replaceAll("[，。]", "");
                MultiScene scene = SceneManager.getSceneBySimilarName(sceneName);// 判断是否是情景
                if (scene != null) {
                    // The echo puts 情景 in front of the matched scene's stored name rather than
                    // repeating the spoken text.
                    chatter.chat(new String[]{"情景" + scene.getName()}, 0);
                    List<Scene> scenes = scene.getScenes();
                    // Every Scene inside the MultiScene is sent through executeScene. The positive
                    // reply follows without any result being checked.
                    for (Scene scene1 : scenes) {
                        MqttManager.executeScene(scene1);
                    }
                    chatter.chat(positiveResponse(), 1);
                } else {
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(cantFindSceneResponse(), 1);
                }
            } else {

                // Whole-text scene matching comes before the keyword checks below. The first
                // keyword found wins, so a sentence containing both 房间 and 设备 opens room
                // management.
                MultiScene scene = SceneManager.getSceneBySimilarName(text);// 判断是否是情景
                if (scene != null) {
                    chatter.chat(new String[]{scene.getName()}, 0);
                    List<Scene> scenes = scene.getScenes();
                    for (Scene scene1 : scenes) {
                        MqttManager.executeScene(scene1);
                    }

                    similarDevice = null;
                    operateIr = null;

                    chatter.chat(positiveResponse(), 1);
                } else if (text.contains("房间")) {
                    chatter.chat(new String[]{text}, 0);

                    similarDevice = null;
                    operateIr = null;

                    chatter.chat(positiveResponse(), 1);

                    // RoomManageActivity receives a new ArrayList filled with the current rooms,
                    // not the list RoomManager returned.
                    ArrayList<Room> rooms = new ArrayList<>();
                    rooms.addAll(RoomManager.getRooms());
                    RoomManageActivity.startIntent(chatter.getActivity(), rooms);
                } else if (text.contains("家庭")) {
                    chatter.chat(new String[]{text}, 0);

                    similarDevice = null;
                    operateIr = null;

                    chatter.chat(positiveResponse(), 1);

                    Intent intent = new Intent(chatter.getActivity(), FamilyManageActivity.class);
                    chatter.getActivity().startActivity(intent);

                } else if (text.contains("设备")) {
                    // The 设备, 网关, 遥控中心 and 遥控器 branches only clear the pending state and reply
                    // positively. None of them starts a screen.
                    chatter.chat(new String[]{text}, 0);
                    similarDevice = null;
                    operateIr = null;

                    chatter.chat(positiveResponse(), 1);

                } else if (text.contains("网关")) {
                    chatter.chat(new String[]{text}, 0);
                    similarDevice = null;
                    operateIr = null;

                    chatter.chat(positiveResponse(), 1);

                } else if (text.contains("摄像头")) {
                    chatter.chat(new String[]{text}, 0);

                    similarDevice = null;
                    operateIr = null;

                    chatter.chat(positiveResponse(), 1);

                    Intent intent = new Intent(chatter.getActivity(), CameraManageListActivity.class);
                    chatter.getActivity().startActivity(intent);

                } else if (text.contains("遥控中心")) {
                    chatter.chat(new String[]{text}, 0);
                    similarDevice = null;
                    operateIr = null;

                    chatter.chat(positiveResponse(), 1);

                } else if (text.contains("遥控器")) {
                    chatter.chat(new String[]{text}, 0);
                    similarDevice = null;
                    operateIr = null;

                    chatter.chat(positiveResponse(), 1);

                } else if (text.contains("再见") || text.contains("拜拜") || text.toLowerCase().contains("bye")) {

                    chatter.chat(new String[]{text}, 0);
                    similarDevice = null;
                    operateIr = null;

                    // The farewell reply is shown first. The screen closes 1.5 seconds later
                    // through the handler, so the reply can be read.
                    chatter.chat(byeResponse(), 1);

                    // 关闭聊天界面
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatter.getActivity().finish();
                        }
                    }, 1500);
                } else if ("中断连接".equals(text)) {
                    chatter.chat(new String[]{text}, 0);
                    similarDevice = null;
                    operateIr = null;

                    chatter.chat(positiveResponse(), 1);

                    MqttManager.disconnect();
                } else if (text.contains("你好") || text.contains("您好") || text.contains("hello") ||
                        text.contains("哈喽")) {
                    chatter.chat(new String[]{text}, 0);

                    hello();
                } else if (text.contains("你是")) {
                    chatter.chat(new String[]{text}, 0);

                    similarDevice = null;
                    operateIr = null;

                    chatter.chat(descripResponse(), 1);

                } else if (text.contains("我是")) {
                    chatter.chat(new String[]{text}, 0);

                    chatter.chat(new String[]{"很高兴认识你。"}, 1);

                } else if (text.contains("谢谢")) {
                    chatter.chat(new String[]{text}, 0);

                    similarDevice = null;
                    operateIr = null;

                    chatter.chat(welcomeResponse(), 1);

                } else {
                    // Nothing else matched, so the text is echoed with a not-understood reply.
                    chatter.chat(new String[]{text}, 0);
                    chatter.chat(negativeResponse(), 1);
                }
            }
        } catch (Exception e) {
            // The catch itself sends no reply. What the user sees after a failure is whatever was
            // chatted before it.
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns and exceptions above, the same call
            // onError makes.
            chatter.toggleChatLong(true);
        }

    }


    /**
     * Volume levels are not shown.
     */
    @Override
    public void onVolumeChanged(int volume, byte[] data) {

    }

    /**
     * Recognizer events are not handled.
     */
    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

    }

    /**
     * Recognition errors are shown as a chat reply. The prompt and chat mode are then reset the
     * same way onResult's finally block does. sb is left as it is here.
     */
    @Override
    public void onError(SpeechError speechError) {
        chatter.chat(new String[]{speechError.getPlainDescription(false)}, 1);
        chatter.instruct(chatter.getActivity().getString(R.string.btn_speak_ready));
        chatter.toggleChatLong(true);
    }

    ///////////////////////////// 以下为语音操作的私有方法 ////////////////////////////////////////

    /**
     * @param deviceName 设备名
     * @param typeName   空调操作名
     * @return 是否找到了设备
     */
    private boolean switchAirType(String deviceName, String typeName, String text, boolean speak) {
        // Takes the mode-plus-temperature path when a two-digit number follows the mode word. For
        // example, in "客厅空调制冷26度" 制冷 is at 4, so the substring from 6 is "26度", which contains
        // "26". English text has no Chinese typeName, so indexOf gives -1 and the number is
        // searched from index 1.
        if (text.length() > 2 && text.indexOf(typeName) + 2 < text.length()
                && !"".equals(contains(text.substring(text.indexOf(typeName) + 2,
                text.length())))) {// 模式后带有温度
            // The first room whose remotes contain a similar name wins, and the first remote in
            // that room's list is the one operated.
            for (Room room : RoomManager.getRooms()) {
                List<IrDevice> devices = room.findYKBySimilarName(deviceName);
                if (!devices.isEmpty()) {
                    // The temperature comes from the last two-digit number in the whole sentence,
                    // as found by contains.
                    OperateResult result = ThermostatWithType(devices.get(0), typeName, contains(text).split("_")[1]);
                    chatter.chat(new String[]{text.replace(deviceName, devices.get(0).getName())}, 0);
                    // A null result means the command could not be matched. The device was still
                    // found, so true is returned and no fuzzy search follows.
                    if (result == null) {
                        chatter.chat(new String[]{App.getApp().getString(R.string.speak_mode_no_match)}, 1);
                        return true;
                    }
                    answerAfterOperateDev(result.getCode(), devices.get(0).getName());
                    return true;
                }
            }
            // Unlike the path below, this branch returns false without replaying airTypeTemp.
            return false;
        }
        // airTypeTemp is cleared before the recursive call, so the replay cannot recurse again.
        // The saved sentence is checked against the confirmed device name, so a temperature in it
        // is sent. The loop below may then also send the mode on its own.
        String temp = airTypeTemp;
        if (airTypeTemp != null) {
            airTypeTemp = null;
            switchAirType(deviceName, typeName, temp, false);
        }
        for (Room room : RoomManager.getRooms()) {
            List<IrDevice> devices = room.findYKBySimilarName(deviceName);
            if (!devices.isEmpty()) {
                // The spoken name is replaced by the stored remote name in the echo, so the user
                // sees which device was picked.
                chatter.chat(new String[]{text.replace(deviceName, devices.get(0).getName())}, 0);// 开关空调
                OperateResult result = switchType(devices.get(0), typeName);
                if (result == null) {
                    chatter.chat(new String[]{App.getApp().getString(R.string.speak_mode_no_match)}, 1);
                } else {
                    answerAfterOperateDev(result.getCode(), devices.get(0).getName());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * @param deviceName 设备名
     * @param typeName   空调操作名
     */
    private void switchAirTypeByPerhapsName(String deviceName, String typeName) {
        // Uses the looser findYKByPerhapsName match. It operates nothing: it asks the user to
        // confirm the first hit and stores what a yes answer needs in similarDevice, operateIr and
        // ask.
        for (Room room : RoomManager.getRooms()) {
            List<IrDevice> devices = room.findYKByPerhapsName(deviceName);
            if (!devices.isEmpty()) {
                chatter.chat(findSimilarNameInRoom(room.getName(), deviceName,
                        devices.get(0).getName()), 1);
                similarDevice = devices.get(0).getName();
                operateIr = typeName;
                ask = Ask.SIMILAR_DEVICE;
                return;
            }
        }
        chatter.chat(cantFindResponse(deviceName), 1);
    }

    /**
     * @param deviceName 设备名
     * @param windTypeName   空调操作名
     * @return 是否找到了设备
     */
    private boolean windAir(String deviceName, String windTypeName, String text) {
        // Returns true as soon as any room has a similarly named remote, whatever the command's
        // outcome. For a bare 扫风 it only asks for a direction and records the device and 扫风, which
        // onResult's 上下/左右 follow-up branches look for.
        for (Room room : RoomManager.getRooms()) {
            List<IrDevice> devices = room.findYKBySimilarName(deviceName);
            if (!devices.isEmpty()) {
                chatter.chat(new String[]{text.replace(deviceName, devices.get(0).getName())}, 0);// 上下左右扫风
                if ("扫风".equals(windTypeName)) {
                    chatter.chat(askAirSweep(), 1);
                    similarDevice = devices.get(0).getName();
                    operateIr = "扫风";
                } else {
                    // Calls the IrDevice overload, which turns the direction into a wind-direction
                    // command.
                    OperateResult result = windAir(devices.get(0), windTypeName);
                    if (result == null) {
                        chatter.chat(new String[]{App.getApp().getString(R.string.speak_mode_no_match)}, 1);

                    } else {
                        answerAfterOperateDev(result.getCode(), devices.get(0).getName());
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * @param deviceName 设备名
     * @param windTypeName   空调操作名
     */
    private void windAirByPerhapsName(String deviceName, String windTypeName) {
        // Same confirmation flow as switchAirTypeByPerhapsName. operateIr keeps the sweep type,
        // and the confirmation branch of onResult reads 上下 or 左右 from it.
        for (Room room : RoomManager.getRooms()) {
            List<IrDevice> devices = room.findYKByPerhapsName(deviceName);
            if (!devices.isEmpty()) {
                chatter.chat(findSimilarNameInRoom(room.getName(), deviceName,
                        devices.get(0).getName()), 1);
                similarDevice = devices.get(0).getName();
                operateIr = windTypeName;
                ask = Ask.SIMILAR_DEVICE;
                return;
            }
        }
        chatter.chat(cantFindResponse(deviceName), 1);
    }

    /**
     * 查找文本中的两位数
     *
     * @param text 文本
     * @return "位置_数字", 无则返回空字符串
     */
    public String contains(String text) {
        // Returns the last two-digit value by position, the one spoken after the device name. For
        // example, "客厅空调26度" gives "4_26" and "12号空调26度" gives "5_26". Single digits are
        // never found, so "空调5度" gives "".
        String temp = "";
        int at = -1;
        // Every value from 10 to 99 is tried. A later start position replaces an earlier one.
        for (int i = 10; i <= 99; i++) {
            // A three-digit run such as "空调123" gives "3_23", because "23" starts later than "12".
            if (text.lastIndexOf(i + "") > at) {
                at = text.lastIndexOf(i + "");
                temp = at + "_" + i;
            }
        }
        // Callers test the result with "".equals, then split on "_" to get the position and the
        // value.
        return temp;
    }

    /**
     * @param deviceName 设备名
     * @param temp       空调温度
     * @return 是否找到了设备
     */
    private boolean ThermostatAir(String deviceName, String temp, String text, boolean speak) {
        // A remote is looked up by similar name before the range is checked, so an out-of-range
        // value still returns true and stops the caller's fuzzy search. speak only controls the
        // echo and the success reply. The error prompts are shown either way.
        for (Room room : RoomManager.getRooms()) {
            List<IrDevice> devices = room.findYKBySimilarName(deviceName);
            if (!devices.isEmpty()) {
                if (speak) {
                    chatter.chat(new String[]{text.replace(deviceName, devices.get(0).getName())}, 0);// 开关空调
                }
                // Only 16 to 30 degrees inclusive are sent. For example, 31 or 15 gets the range
                // message.
                if (Integer.parseInt(temp) > 30 || Integer.parseInt(temp) < 16) {
                    chatter.chat(new String[]{App.getApp().getString(R.string.speak_temp_range)}, 1);
                    return true;
                }
                // A null result means the remembered voice mode is neither cooling nor heating, so
                // the user is prompted to choose a mode.
                OperateResult result = ThermostatAir(devices.get(0), temp);


                if (result == null) {

                    chatter.chat(new String[]{App.getApp().getString(R.string.speak_mode_choose)}, 1);
                    // 语音开关空调, 无模式时, 提示选择模式
                } else if (speak) {
                    answerAfterOperateDev(result.getCode(), devices.get(0).getName());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * @param deviceName 设备名
     * @param temp       空调温度
     */
    private void ThermostatAirByPerhapsName(String deviceName, String temp) {
        // operateIr stores the bare temperature, for example "26". After a yes answer, onResult
        // passes it back through contains to recover the value.
        for (Room room : RoomManager.getRooms()) {
            List<IrDevice> devices = room.findYKByPerhapsName(deviceName);
            if (!devices.isEmpty()) {
                chatter.chat(findSimilarNameInRoom(room.getName(), deviceName,
                        devices.get(0).getName()), 1);
                similarDevice = devices.get(0).getName();
                operateIr = temp;
                ask = Ask.SIMILAR_DEVICE;
                return;
            }
        }
        chatter.chat(cantFindResponse(deviceName), 1);
    }

    /**
     * @param model 红外设备
     * @return 操作结果
     */
    private OperateResult openYK(IrDevice model) {
        // The remote's type name is looked up from its type id. Air conditioners get a default
        // AirIndexModel command, and every other remote gets its 电源 key.
        if (IrDeviceManager.getTypeByTid(model.getType()).contains("空调")) {
            AirIndexModel airIndexModel = new AirIndexModel();
            return IrRemoteOperatorManager.OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, model);
        } else {
            return IrRemoteOperatorManager.OperateNewIRWithSpeak(chatter.getActivity(), model, "电源");
        }
    }

    /**
     * @param model 红外设备
     * @return 操作结果
     */
    private OperateResult closeYK(IrDevice model) {
        // For air conditioners the off state is set with C_onoff 1. Other remotes are sent the
        // same 电源 key as openYK.
        if (IrDeviceManager.getTypeByTid(model.getType()).contains("空调")) {
            AirIndexModel airIndexModel = new AirIndexModel();
            airIndexModel.setC_onoff(1);// 关闭状态
            return IrRemoteOperatorManager.OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, model);
        } else {
            return IrRemoteOperatorManager.OperateNewIRWithSpeak(chatter.getActivity(), model, "电源");
        }
    }

    /**
     * @param model 红外设备
     * @return 操作结果
     */
    private OperateResult switchType(IrDevice model, String type) {
        // Maps the mode word to c_mode and stores a one-letter voice mode in IrRemoteManager,
        // which ThermostatAir reads later: 制冷 1/r, 除湿 2/d, 送风 3/w, 制热 4/h, 自动 0/a. An unrecognized
        // word leaves c_mode at its default and the stored letter unchanged. c_key is 1 here, 2
        // for temperature commands and 4 for wind direction.
        AirIndexModel airIndexModel = new AirIndexModel();
        if (type.contains("制冷")) {// 制冷
            airIndexModel.setC_mode(1);
            IrRemoteManager.setVoiceAirType("r");
        } else if (type.contains("除湿")) {
            airIndexModel.setC_mode(2);
            IrRemoteManager.setVoiceAirType("d");
        } else if (type.contains("送风")) {
            airIndexModel.setC_mode(3);
            IrRemoteManager.setVoiceAirType("w");
        } else if (type.contains("制热")) {
            airIndexModel.setC_mode(4);
            IrRemoteManager.setVoiceAirType("h");
        } else if (type.contains("自动")) {
            airIndexModel.setC_mode(0);
            IrRemoteManager.setVoiceAirType("a");
        }
        airIndexModel.setC_key(1);
        return IrRemoteOperatorManager.OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, model);
    }

    /**
     * @param model 红外设备
     * @return 操作结果
     */
    private OperateResult windAir(IrDevice model, String type) {
        // 上下 sets c_winddir 1. Any other text is treated as left/right and sets 3.
        AirIndexModel airIndexModel = new AirIndexModel();
        if (type.contains("上下")) {// 上下
            airIndexModel.setC_winddir(1);
            airIndexModel.setC_key(4);
            return IrRemoteOperatorManager.OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, model);
        } else {// 左右
            airIndexModel.setC_winddir(3);
            airIndexModel.setC_key(4);
            return IrRemoteOperatorManager.OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, model);
        }
    }

    /**
     * @param model 红外设备
     * @return 操作结果
     */
    private OperateResult ThermostatAir(IrDevice model, String temp) {
        // An empty stored mode means no voice mode has been chosen yet. Above 26 degrees picks
        // heating, otherwise cooling: 28 gives h and 24 gives r.
        if ("".equals(IrRemoteManager.getVoiceAirType())) {
            if (Integer.parseInt(temp) > 26) {
                IrRemoteManager.setVoiceAirType("h");
            } else {
                IrRemoteManager.setVoiceAirType("r");
            }
        }

        // Dehumidify, fan and auto modes accept no temperature here, so null is returned and
        // nothing is sent.
        if (!"r".equals(IrRemoteManager.getVoiceAirType()) && !"h".equals(IrRemoteManager.getVoiceAirType())) {// 只允许制冷和制热
            return null;
        } else {
            AirIndexModel airIndexModel = new AirIndexModel();
            airIndexModel.setC_key(2);
            airIndexModel.setTemp_f(0);
            // The temperature is sent as an offset from 16. For example, 26 degrees becomes c_temp
            // 10, and 30 becomes 14.
            airIndexModel.setC_temp(Integer.parseInt(temp) - 16);
            if ("r".equals(IrRemoteManager.getVoiceAirType())) {
                airIndexModel.setC_mode(1);
            }
            if ("h".equals(IrRemoteManager.getVoiceAirType())) {
                airIndexModel.setC_mode(4);
            }
            return IrRemoteOperatorManager.OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, model);
        }
    }

    /**
     * @param model       红外设备
     * @param airTypeName 模式
     * @return 操作结果
     */
    private OperateResult ThermostatWithType(IrDevice model, String airTypeName, String temp) {
        // Sets the mode and, for cooling and heating only, the temperature offset from 16. For
        // example, 制冷 with "26" gives c_mode 1 and c_temp 10. The stored voice mode letter is
        // updated the same way switchType does, and c_key stays 1 even when a temperature is
        // included.
        AirIndexModel airIndexModel = new AirIndexModel();
        if (airTypeName.contains("制冷")) {// 制冷
            airIndexModel.setC_mode(1);
            airIndexModel.setC_temp(Integer.parseInt(temp) - 16);
            IrRemoteManager.setVoiceAirType("r");
        } else if (airTypeName.contains("除湿")) {
            airIndexModel.setC_mode(2);
            IrRemoteManager.setVoiceAirType("d");
        } else if (airTypeName.contains("送风")) {
            airIndexModel.setC_mode(3);
            IrRemoteManager.setVoiceAirType("w");
        } else if (airTypeName.contains("制热")) {
            airIndexModel.setC_mode(4);
            airIndexModel.setC_temp(Integer.parseInt(temp) - 16);
            IrRemoteManager.setVoiceAirType("h");
        } else if (airTypeName.contains("自动")) {
            airIndexModel.setC_mode(0);
            IrRemoteManager.setVoiceAirType("a");
        }
        airIndexModel.setC_key(1);

        return IrRemoteOperatorManager.OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, model);
    }

    /**
     * 获得开的名称
     *
     * @param text 文本信息
     * @return 开的名称, 无则返回null
     */
    private String isOpenOperation(String text) {
        // The returned name is lowercased and stripped by isOperation.
        return isOperation(text, 1);
    }

    /**
     * 获得关的名称
     *
     * @param text 文本信息
     * @return 关的名称, 无则返回null
     */
    private String isCloseOperation(String text) {
        return isOperation(text, 2);
    }

    /**
     * 获得停的名称
     *
     * @param text 文本信息
     * @return 停的名称, 无则返回null
     */
    private String isStopOperation(String text) {
        return isOperation(text, 3);
    }

    /**
     * Lowercases the text, finds the first keyword in array order, and takes everything after that
     * keyword's first occurrence as the name. Filler particles and punctuation are stripped, and
     * one leading space is dropped. For example, "Turn on the kitchen light" gives "kitchen
     * light". "客厅灯打开" gives null because nothing follows the keyword.
     */
    private String isOperation(String text, int type) {
        String t = text.toLowerCase();
        String[] keyword = getKeyWord(type);
        for (String k : keyword) {
            if (t.contains(k)) {

                int kIndex = t.indexOf(k);

                String name = t.substring(kIndex + k.length())
                        .replaceAll("[吧呀啊呃额嗯吗。，]", "");
                // An empty remainder does not stop the scan, so a later keyword may still yield a
                // name. "打开吧" strips to empty for every keyword and returns null.
                if (name.length() > 0) {
                    if (name.startsWith(" ")) {
                        return name.substring(1);
                    }
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * 得到动作类型
     *
     * @param type 动作
     * @return 关键字
     */
    private String[] getKeyWord(int type) {
        // Type 1 is open, 2 close and 3 stop. Any other value falls back to the open keywords.
        switch (type) {
            case 1:
                return OPEN_KEYWORD;
            case 2:
                return CLOSE_KEYWORD;
            case 3:
                return STOP_KEYWORD;
            default:
                return OPEN_KEYWORD;
        }
    }

    /**
     * 打招呼
     */
    public void hello() {
        // Sends one randomly chosen greeting as the reply.
        String[] strs = helloResponse();
        chatter.chat(strs, 1);
    }


    /////////////////////////// 以下为响应文本的获取方法  ////////////////////////////////////

    private String[] helloResponse() {
        // nextInt(6) only returns 0 to 5, so every value has a case. The return after the switch
        // is only reached by the compiler's reckoning. The response methods below follow the same
        // pattern, each with its own bound.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            switch (new Random().nextInt(6)) {
                case 0: // 你好
                    return new String[]{"你好呀。"};
                case 1:
                    return new String[]{"嗨！"};
                case 2:
                    return new String[]{"请问有什么可以帮到您？"};
                case 3:
                    return new String[]{"很高兴见到你。"};
                case 4:
                    return new String[]{"您好。"};
                case 5:
                    return new String[]{"请说。"};
            }
            return new String[]{"你好呀。"};
        } else {
            return new String[]{"Hello"};
        }
    }

    /**
     * Used only in Chinese, whatever the locale: it asks whether to sweep up/down or left/right.
     */
    private String[] askAirSweep() {
        switch (new Random().nextInt(3)) {
            case 0:
                return new String[]{"上下还是左右，哪种姿势？"};
            case 1:
                return new String[]{"请问是上下扫风还是左右扫风？"};
            case 2:
                return new String[]{"上下还是左右？难到我了。"};
        }
        return new String[]{"上下还是左右，哪种姿势？"};
    }

    private String[] byeResponse() {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            switch (new Random().nextInt(5)) {
                case 0:
                    return new String[]{"再见。"};
                case 1:
                    return new String[]{"拜拜！"};
                case 2:
                    return new String[]{"等你回来。"};
                case 3:
                    return new String[]{"一会见。"};
                case 4:
                    return new String[]{"期待下次与您相遇。"};
            }
            return new String[]{"再见。"};
        } else {
            return new String[]{"Bye"};
        }
    }

    /**
     * @return 正面响应
     */
    private String[] positiveResponse() {
        // Chinese draws from 12 phrasings and every other language from 4 English ones.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            switch (new Random().nextInt(12)) {
                case 0: // 好的
                    return new String[]{"好的。"};
                case 1:
                    return new String[]{"没问题。"};
                case 2:
                    return new String[]{"如你所愿。"};
                case 3:
                    return new String[]{"简单。"};
                case 4:
                    return new String[]{"嗯！"};
                case 5:
                    return new String[]{"OK。"};
                case 6:
                    return new String[]{"这难不倒我。"};
                case 7:
                    return new String[]{"可以。"};
                case 8:
                    return new String[]{"这太简单了。"};
                case 9:
                    return new String[]{"明白。"};
                case 10:
                    return new String[]{"搞定。"};
                case 11:
                    return new String[]{"小意思。"};
            }
            return new String[]{"好的。"};
        } else {
            switch (new Random().nextInt(4)) {
                case 0: // OK
                    return new String[]{"OK"};
                case 1:
                    return new String[]{"No problem"};
                case 2:
                    return new String[]{"As you wish"};
                case 3:
                    return new String[]{"That's it"};
            }
            return new String[]{"OK"};
        }
    }

    /**
     * @return 负面响应
     */
    private String[] negativeResponse() {
        // Same language rule as positiveResponse: 12 Chinese phrasings, 4 English.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            switch (new Random().nextInt(12)) {
                case 0:
                    return new String[]{"对不起，我不知道您在说什么。"};
                case 1:
                    return new String[]{"我好像不明白。"};
                case 2:
                    return new String[]{"不好意思能说得简单一些吗？"};
                case 3:
                    return new String[]{"我有些懵逼了。"};
                case 4:
                    return new String[]{"我没听明白。"};
                case 5:
                    return new String[]{"汉语的意思真是太难懂了。"};
                case 6:
                    return new String[]{"我不是很懂。"};
                case 7:
                    return new String[]{"能换一种说法吗？"};
                case 8:
                    return new String[]{"我在努力听懂您的意思。"};
                case 9:
                    return new String[]{"我不太懂您的意思。"};
                case 10:
                    return new String[]{"让我揣摩揣摩您的意思。"};
                case 11:
                    return new String[]{"抱歉，能再说一次吗？"};
            }
            return new String[]{"对不起，我不知道您在说什么。"};
        } else {
            switch (new Random().nextInt(4)) {
                case 0:
                    return new String[]{"Sorry, I don't know what you are saying"};
                case 1:
                    return new String[]{"I don't understand you"};
                case 2:
                    return new String[]{"Pardon?"};
                case 3:
                    return new String[]{"I'm a little confused"};
            }
            return new String[]{"Sorry, I don't know what you are saying"};
        }
    }

    /**
     * @return 那就这样吧
     */
    private String[] getItResponse() {
        // The short reply when the user turns down a suggested device.
        return new String[]{"好吧"};
    }

    /**
     * @return 自我描述
     */
    private String[] descripResponse() {
        // Fixed Chinese self-description, used for 你是 questions.
        return new String[]{"我是星禾语音助手，我能帮助您随心所欲的控制家里的智能设备。"};
    }

    /**
     * @return 无需客气
     */
    private String[] welcomeResponse() {
        // Chinese only. It picks one of 3 replies to thanks.
        switch (new Random().nextInt(3)) {
            case 0:
                return new String[]{"不客气。"};
            case 1:
                return new String[]{"您太客气了。"};
            case 2:
                return new String[]{"说得我不好意思了，请问还有什么可以帮到您。"};
        }
        return new String[]{"不客气。"};
    }

    /**
     * @param deviceName 设备名字
     * @return 找不到设备
     */
    private String[] cantFindResponse(String deviceName) {
        // The Chinese text also tells the user to add the device to a room. The English text only
        // says it cannot be found.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"我找不到" + deviceName + "，请把它添加到房间中"};
        } else {
            return new String[]{"I can't find " + deviceName};
        }
    }

    /**
     * @param roomName   房间名
     * @param searchName 搜索名
     * @param deviceName 设备名
     * @return 你的意思是该房间中的该设备名字吗
     */
    private String[] findSimilarNameInRoom(String roomName, String searchName, String deviceName) {
        // Picks one of 8 phrasings of the confirmation question. Only the last one repeats the
        // spoken searchName, and the others name the matched device and, in most cases, its room.
        switch (new Random().nextInt(8)) {
            case 0:
                return new String[]{"我在" + roomName + "里找到了" + deviceName + "，请问您说的是它吗？"};
            case 1:
                return new String[]{"您说的是" + roomName + "里的" + deviceName + "吗？"};
            case 2:
                return new String[]{"不知道您说的是不是" + deviceName + "？"};
            case 3:
                return new String[]{"是" + deviceName + "吗？它在" + roomName + "里。"};
            case 4:
                return new String[]{"您应该指的是" + deviceName + "，它在" + roomName + "里。"};
            case 5:
                return new String[]{"您是说" + deviceName + "吗？"};
            case 6:
                return new String[]{"也许您说的是" + roomName + "里的" + deviceName + "。"};
            case 7:
                return new String[]{"没有找到" + searchName + "，您是说" + deviceName + "吗？"};
        }
        return new String[]{"我在" + roomName + "里找到了" + deviceName + "，请问您说的是它吗？"};
    }

    /**
     * @return 找不到情景的响应
     */
    private String[] cantFindSceneResponse() {
        // Reply when no scene matches the spoken name, in Chinese or English by locale.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"我没有找到这个情景，您确定说对名字了吗？"};
        } else {
            return new String[]{"I can't find the scene"};
        }
    }

    /**
     * Wraps a reason into a Chinese not-supported sentence.
     */
    private String[] noSupportResponse(String reason) {
        return new String[]{"对不起，" + reason + "，不支持这个命令"};
    }

    /**
     * 出错响应
     *
     * @return 响应
     */
    private String[] exceptionResponse() {
        // Reply for the EXCEPTION result code in answerAfterOperateDev.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"对不起，发生了一个小错误"};
        } else {
            return new String[]{"Sorry, some error happened"};
        }
    }

    /**
     * 与MQTT断开连接时响应中的文本
     *
     * @return 数据
     */
    private String[] mqttExceptionResponse() {
        // Reply for the MQTT_EXCEPTION result code. It asks the user to repeat the command while
        // the network reconnects.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"网络重新连接中，请再说一次。"};
        } else {
            return new String[]{"Reconnecting to the network, could i beg your pardon?"};
        }
    }

    /**
     * 执行具体命令时, 遥控中心离线时的响应
     *
     * @return 文本
     */
    private String[] ykOfflineResponse() {
        // Chinese-only remote-center offline text. answerAfterOperateDev uses the overload that
        // takes a device name.
        return new String[]{"遥控中心已经离线"};
    }

    /**
     * 执行具体命令时, 设备离线时的响应
     *
     * @return 文本
     */
    private String[] devOfflineResponse() {
        // Reply for the OFFLINE result code.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"设备已离线，可能无法正常控制"};
        } else {
            return new String[]{"The device is offline"};
        }
    }

    /**
     * 执行具体命令时, 网关离线时的响应
     *
     * @return 文本
     */
    private String[] gatewayOfflineResponse(String deviceName) {
        // Reply for GATEWAY_OFFLINE. The device name is included in both languages.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{deviceName + "的网关已经离线，可能无法正常控制"};
        } else {
            return new String[]{"The gateway of " + deviceName + " is offline"};
        }
    }

    /**
     * 执行具体命令时, 遥控器离线时的响应
     *
     * @return 文本
     */
    private String[] ykOfflineResponse(String deviceName) {
        // Reply for YK_OFFLINE. Only the Chinese text includes the device name.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{deviceName + "的遥控中心已经离线"};
        } else {
            return new String[]{"Device is offline"};
        }
    }

    /**
     * 用户没有安防设备时的回答
     *
     * @return 数据
     */
    private String[] noFamilySecurityResponse() {
        // Used when there is no current family or no alert sensor was counted.
        return new String[]{"您还没有安防设备哦。"};
    }

    /**
     * 对红外设备或者普通设备进行操作
     *
     * @param name 设备名称
     * @param oprt 操作
     * @return 是否已处理
     */
    private boolean operateDevOrYk(String name, int oprt, String text) {

        // The security system is matched by name, and for English by the lowercased word
        // "security". Every other name is looked up room by room. Returns true when the request
        // was handled or answered, and false only when no room has a matching device or remote,
        // which lets the caller show a cannot-find reply.
        if ("安防系统".equals(name) || "security".equals(name.toLowerCase())) {// 安防
            chatter.chat(new String[]{text}, 0);
            if (FamilyManager.getCurrentFamily() == null) {// 没有家庭
                chatter.chat(noFamilySecurityResponse(), 1);
                return true;
            } else {
                // operateSecurity returns {sensor count, sensors already on} as measured before
                // any command was sent. For example, three sensors all at 1 with oprt 1 give {3,
                // 3}, which means already open. None on with oprt 0 gives {n, 0}, which means
                // already closed.
                int[] count = operateSecurity(oprt);
                if (count[0] == count[1] && count[0] != 0 && oprt == 1) {
                    chatter.chat(new String[]{chatter.getActivity().
                            getString(R.string.security_already_open)}, 1);
                } else if (count[1] == 0 && count[0] != 0 && oprt == 0) {
                    chatter.chat(new String[]{chatter.getActivity().
                            getString(R.string.security_already_close)}, 1);
                } else if (count[0] == 0) {
                    chatter.chat(noFamilySecurityResponse(), 1);
                } else {
                    chatter.chat(positiveResponse(), 1);
                }
                return true;
            }
        } else {
            // Within each room, ordinary devices are searched before remotes. The first room with
            // any hit wins, and its first match is operated.
            for (Room room : RoomManager.getRooms()) {
                List<BaseDevice> devices = room.findDevBySimilarName(name);
                if (!devices.isEmpty()) {
                    // A lock is never switched directly here. Both on and off lead to openFinger's
                    // password flow.
                    if (devices.get(0).getType().equals("door_lock_1")) {// 是否为门锁
                        chatter.chat(new String[]{text}, 0);
                        openFinger(devices.get(0));
                    } else {
                        // The echo shows the stored device name in place of the spoken one.
                        text = text.replace(name, devices.get(0).getName());// 带上设备名
                        chatter.chat(new String[]{text}, 0);// 开关设备
                        OperateResult result = MqttManager.operate(new DeviceOperate(devices.get(0), oprt));
                        answerAfterOperateDev(result.getCode(), devices.get(0).getName());
                    }
                    return true;
                } else {
                    List<IrDevice> ykModels = room.findYKBySimilarName(name);
                    if (!ykModels.isEmpty()) {
                        text = text.replace(name, ykModels.get(0).getName());// 带上设备名
                        chatter.chat(new String[]{text}, 0);// 开关遥控设备
                        OperateResult result = null;
                        // Only oprt 1 opens the remote. Any other value closes it.
                        if (oprt == 1) {
                            result = openYK(ykModels.get(0));
                        } else {
                            result = closeYK(ykModels.get(0));
                        }
                        if (result == null) {
                            chatter.chat(new String[]{App.getApp().getString(R.string.speak_mode_no_match)}, 1);
                        } else {
                            answerAfterOperateDev(result.getCode(), ykModels.get(0).getName());
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 停止窗帘
     *
     * @param name 名称
     * @param text 文本
     * @return 是否找到了窗帘
     */
    private boolean stopDev(String name, String text) {
        // The first pass needs an exact name match that is a curtain. Only curtains can be
        // stopped, so other device types with that name are passed over.
        for (Room room : RoomManager.getRooms()) {
            BaseDevice dev = room.findDev(name);
            if (dev != null && dev.getType().equals("curtain")) {
                text = text.replace(name, dev.getName());
                chatter.chat(new String[]{text}, 0);// 停
                OperateResult result = MqttManager.operate(new DeviceOperate(dev, 2));
                answerAfterOperateDev(result.getCode(), dev.getName());
                return true;
            }
        }
        for (Room room : RoomManager.getRooms()) {
            BaseDevice dev = room.findDev(name);
            if (dev != null && dev.getType().equals("curtain")) {
                // A curtain must still be found by findDev here. The echo and reply use the
                // similar-name match, while the stop command is sent to dev.
                List<BaseDevice> device = room.findDevBySimilarName(
                        name);
                if (!device.isEmpty()) {
                    text = text.replace(name, device.get(0).getName());
                    chatter.chat(new String[]{text}, 0);// 停
                    OperateResult result = MqttManager.operate(new DeviceOperate(dev, 2));
                    answerAfterOperateDev(result.getCode(), device.get(0).getName());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 开门锁
     *
     * @param dev 设备
     */
    public void openFinger(BaseDevice dev) {
        // Only door_lock_1 devices are handled. This builds dialogs, so it has to run on the UI
        // thread, which is why the pool tasks post it with runOnUiThread.
        if ("door_lock_1".equals(dev.getType())) {
            // The lock's pass field holds the text "true" when a password is set. Any other value,
            // including null, leads to the set-password branch.
            if ("true".equals(dev.getPass())) {
                String[] strs = new String[]{"输入" + dev.getName() + "的开锁密码"};
                chatter.chat(strs, 1);
                View v = LayoutInflater.from(chatter.getActivity()).inflate
                        (R.layout.layout_finger_pass, null);
                EditText et = v.findViewById(R.id.etFingerPw);
                et.setHint("输入" + dev.getName() + "的开锁密码");
                new MAlertDialog.Builder(chatter.getActivity())
                        .setTitle(R.string.finger_pw).setContentView(v)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                            // An empty or blank entry shows a toast instead of sending. The
                            // trimmed password is sent with the lock's MAC as its id.
                            if (!"".equals(et.getText().toString().trim())) {
                                dialog.dismiss();
                                checkDoorPass(dev.getMac(), et.getText().toString().trim(), dev);
                            } else {
                                Toast.makeText(chatter.getActivity(), chatter.getActivity()
                                        .getString(R.string.finger_pw_et), Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).create().show();
            } else {
                // Only the family master is offered the dialog leading to SetLockPasswordActivity.
                // Other members just get a message.
                if (FamilyManager.isMaster()) {
                    String[] strs = new String[]{chatter.getActivity()
                            .getString(R.string.finger_no_pw)};
                    chatter.chat(strs, 1);

                    new MAlertDialog.Builder(chatter.getActivity())
                            .setTitle(R.string.remind_msg).setMessage(R.string.finger_no_pw)
                            .setPositiveButton(R.string.confirm, (dialog, which) -> {
                                dialog.dismiss();
                                SetLockPasswordActivity.start(chatter.getActivity(), dev.getMac());
                            })
                            .setNegativeButton(R.string.cancel, null).create().show();
                } else {
                    String[] strs = new String[]{chatter.getActivity()
                            .getString(R.string.finger_no_pw_no_master)};
                    chatter.chat(strs, 1);
                }
            }
        }
    }

    /**
     * 开门请求
     *
     * @param id       id
     * @param password 密码
     * @param device   设备
     */
    public void checkDoorPass(String id, String password, final BaseDevice device) {
        // The password is verified through NetManager first. The lock is sent the open command (1)
        // only after a successful check, and the outcome is announced through
        // answerAfterOperateDev. Failures are left to BaseCallback's own handling and add no chat
        // reply here.
        NetManager.checkDoorPass(id, password, new BaseCallback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult o) {
                ToastManager.showToast(R.string.finger_pw_success);
                OperateResult result = MqttManager.operate(new DeviceOperate(device, 1));
                MyRecognizerListener.this.answerAfterOperateDev(result.getCode(), device.getName());
            }

            @Override
            public void onSuccess(BaseResult baseResult, String string) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                super.onFail(call, response);
            }

        });
    }

    /**
     * 根据操作结果码回答
     *
     * @param code 操作结果码
     * @param name 设备名
     */
    private void answerAfterOperateDev(int code, String name) {
        // Turns an OperateResult code into one reply. Codes not listed here produce no reply.
        // CANT_OPERATE_KEY_4 is the one reply shown with chat type 0 instead of 1.
        if (code == OperateResult.SUCCESS) {
            chatter.chat(positiveResponse(), 1);
        } else if (code == OperateResult.OFFLINE) {
            chatter.chat(devOfflineResponse(), 1);
        } else if (code == OperateResult.GATEWAY_OFFLINE) {
            chatter.chat(gatewayOfflineResponse(name), 1);
        } else if (code == OperateResult.EXCEPTION) {
            chatter.chat(exceptionResponse(), 1);
        } else if (code == OperateResult.MQTT_EXCEPTION) {
            chatter.chat(mqttExceptionResponse(), 1);
        } else if (code == OperateResult.ALREADY_CLOSE) {
            chatter.chat(closedAnswer(name), 1);
        } else if (code == OperateResult.ALREADY_OPEN) {
            chatter.chat(openedAnswer(name), 1);
        } else if (code == OperateResult.CANT_CLOSE_FOR_SECURITY) {
            chatter.chat(cantClsoeAnswer(name), 1);
        } else if (code == OperateResult.CANT_CLOSE_DOOR_LOCK) {
            chatter.chat(cantCloseDoorAnswer(), 1);
        } else if (code == OperateResult.YK_OFFLINE) {
            chatter.chat(ykOfflineResponse(name), 1);
        } else if (code == OperateResult.GW_VERSION_LOW) {
            chatter.chat(gatewayTooLowAnswer(), 1);
        } else if (code == OperateResult.CANT_OPERATE_KEY_4) {
            chatter.chat(cantOperateKey4(), 0);
        }
    }

    /**
     * Reply for ALREADY_CLOSE, naming the device.
     */
    private String[] closedAnswer(String name) {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{name + "已经是关着的了"};
        } else {
            return new String[]{name + " is already closed"};
        }
    }

    /**
     * Reply for ALREADY_OPEN, naming the device.
     */
    private String[] openedAnswer(String name) {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{name + "已经是开着的了"};
        } else {
            return new String[]{name + " is already opened"};
        }

    }

    /**
     * Reply for CANT_CLOSE_FOR_SECURITY, naming the device that may not be closed.
     */
    private String[] cantClsoeAnswer(String name) {
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"为了您的安全，" + name + "这类设备不能关闭"};
        } else {
            return new String[]{"For your security, I can't close " + name};
        }

    }

    /**
     * @return 门锁不能关闭的回答
     */
    private String[] cantCloseDoorAnswer() {
        // Reply for CANT_CLOSE_DOOR_LOCK.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"门锁只能打开，不能关闭"};
        } else {
            return new String[]{"I can only open door lock"};
        }

    }

    /**
     * @return 网关版本太低的回答
     */
    private String[] gatewayTooLowAnswer() {
        // Reply for GW_VERSION_LOW.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"设备的网关版本太低了，请先升级网关"};
        } else {
            return new String[]{"Please Update gateway first"};
        }

    }

    /**
     * @return 不能操作该设备的回答
     */
    private String[] cantOperateKey4() {
        // Reply for CANT_OPERATE_KEY_4.
        if (chatter.getActivity().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"不能开关随意贴设备"};
        } else {
            return new String[]{"I can't operate this device"};
        }

    }

    /**
     * @param room 房间
     * @param dev  搜索设备
     * @return 该房间没有找到该设备
     */
    private String[] cantFindDevInRoomResponse(String room, String dev) {
        // nextInt(2) covers both cases, so the text after the switch is only a compiler fallback.
        switch (new Random().nextInt(2)) {
            case 0:
                return new String[]{"我在" + room + "里没有找到" + dev};
            case 1:
                return new String[]{room + "里没有" + dev};
        }
        return new String[]{"我没有在" + room + "里找到" + dev};
    }


    /**
     * 是否是回答
     *
     * @param text 文本
     * @return 是否是回答
     */
    private boolean isAnswer(String text) {
        // The text must be exactly one of the listed answer words, so "是啊" or "好的谢谢" counts as
        // neither.
        return isPositiveAnswer(text) || isNegativeAnswer(text);
    }

    /**
     * 是否是肯定的回答
     *
     * @param text 文本
     * @return 是否是肯定的回答
     */
    private boolean isPositiveAnswer(String text) {
        // Chinese words are compared exactly. "yes" and "sure" ignore case, so "Yes" is positive.
        return "是".equals(text) || "是的".equals(text) || "确定".equals(text) || "对".equals(text)
                || "对的".equals(text) || "没错".equals(text) || "好".equals(text)
                || "好的".equals(text) || "肯定".equals(text) || "可以".equals(text)
                || "yes".equalsIgnoreCase(text) || "sure".equalsIgnoreCase(text);
    }

    /**
     * 是否是否定的回答
     *
     * @param text 文本
     * @return 是否是否定的回答
     */
    private boolean isNegativeAnswer(String text) {
        // Only "no" ignores case. The Chinese words must match the whole text.
        return "否定".equals(text) || "错了".equals(text) || "不".equals(text) || "不要".equals(text)
                || "不用".equals(text) || "不行".equals(text) || "别".equals(text)
                || "no".equalsIgnoreCase(text);
    }

    /**
     * 操作安防
     *
     * @param oprt 操作
     * @return 第一位安防设备的总数, 第二位已经开着的安防设备的个数
     */
    public int[] operateSecurity(int oprt) {
        // Without a current family nothing is sent and {0, 0} is returned, which operateDevOrYk
        // treats as having no security devices.
        if (FamilyManager.getCurrentFamily() == null) {
            return new int[]{0, 0};
        }
        int s = 0;
        int open = 0;
        List<Gateway> gateways = GatewayManager.getGateways();
        for (Gateway g : gateways) {
            for (BaseDevice dev : g.getDevices()) {
                // Every device on every gateway is checked, and only alert sensors are counted and
                // operated.
                if (DeviceManager.isAlertSensor(dev.getType())) {
                    s++;
                    if (dev.getValue() == 1) {// 已经开着的
                        open++;
                    }
                    // A command is only sent to sensors whose current value differs from the
                    // requested one. For example, four sensors with two already at 1 and oprt 1
                    // send two commands and return {4, 2}.
                    if (dev.getValue() != oprt) {// 操作
                        MqttManager.operate(new DeviceOperate(dev, oprt));
                    }
                    // The 50 ms pause follows every alert sensor, even when no command was sent,
                    // and blocks whichever thread called this. That thread is either a pool worker
                    // or the caller of onResult.
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return new int[]{s, open};
    }

    /**
     * 询问是否需要查看详情
     */
    private void askDetail() {
        // Called on the UI thread after a batch reported a detail line. The next positive answer
        // then shows the per-device results held in operateResultList.
        isAsking = true;// 询问模式
        ask = Ask.OPERATE_DETAIL;
    }


}
