/*
 * Sends IR codes for panels and voice control through MqttManager, looking each code up in the
 * local database first. send checks the device and its hub. When the code is missing, it downloads
 * that device's codes at most once at a time: operations waiting for the same device are queued in
 * downloading by id, and rerun in order when the download finishes, now reading the stored codes.
 * downloaded marks the devices whose download has finished, so a code still missing after that is
 * reported as absent rather than fetched again. A failed download discards the queue and does not
 * mark the device.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.content.Context;
import android.text.TextUtils;

import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.OperateResult;
import com.fenrevia.puleysmart.greendao.DaoHelper;
import com.fenrevia.puleysmart.greendao.mode.AirDataInfo;
import com.fenrevia.puleysmart.greendao.mode.IrDataInfo;
import com.fenrevia.puleysmart.model.AirIndexModel;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.IrBrandCode;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrDeviceCustom;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.IrRemote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 发送红外码: 码从本地数据库取 (DaoHelper); 本地没有时先从服务器下载该设备型号的码表和学习的按键, 存库后再发送
 */
public class IrRemoteOperatorManager {
    /**
     * 本次运行已下载过码表的红外设备 id; 下载后仍没有的码即为"没有码"
     */
    private static final Set<Integer> downloaded = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * 正在下载码表的红外设备 id, 及等下载完成后重发的操作
     */
    private static final Map<Integer, List<Runnable>> downloading = new HashMap<>();

    /**
     * 按设备的码表类型 (key_squency) 计算空调码索引, 同 AirConditionActivity.getAirIndex
     */
    public static int getAirIndex(AirIndexModel m, IrDevice irDevice) {
        // This starting value is returned unchanged in three cases: the table type is not a
        // number; it is not 14, 15000 or 3000; or, for type 14, c_key is outside 0–4.
        int aircode = 1;
        int RType;
        try {
            RType = Integer.parseInt(irDevice.getKeySquency());
        } catch (NumberFormatException e) {
            return aircode;
        }
        // Type 14 sends single keys. For example, c_key 1 with c_mode 2 gives 3 + 2 = 5, and c_key
        // 2 gives 7 when temp_f is 0, else 8.
        if (RType == 14) {
            switch (m.getC_key()) {
                case 0:
                    aircode = m.getC_onoff();
                    break;
                case 1:
                    aircode = 3 + m.getC_mode();
                    break;
                case 2:
                    aircode = m.getTemp_f() == 0 ? 7 : 8;
                    break;
                case 3:
                    aircode = 9 + m.getC_wind();
                    break;
                case 4:
                    aircode = 13 + m.getC_winddir();
                    break;
            }
        } else if (RType == 15000) {
            // A mixed-radix index that starts at 1. For example, onoff 0, mode 1, temp 2, wind 3,
            // winddir 4 and key 0 give 1 + 0 + 1500 + 200 + 75 + 20 + 0 = 1796.
            aircode = aircode + m.getC_onoff() * 7500 + m.getC_mode() * 1500 + m.getC_temp() * 100 + m.getC_wind() * 25
                    + m.getC_winddir() * 5 + m.getC_key();
        } else if (RType == 3000) {
            // The same scheme without c_key. For example, onoff 1, mode 2, temp 5, wind 1 and
            // winddir 3 give 1 + 1500 + 600 + 100 + 5 + 3 = 2209.
            aircode = aircode + m.getC_onoff() * 1500 + m.getC_mode() * 300 + m.getC_temp() * 20 + m.getC_wind() * 5
                    + m.getC_winddir();
        }
        return aircode;
    }

    /**
     * 空调面板: 发送码表索引 index 的码, 失败时提示
     */
    public static void OperateAir(final Context context, final String irId, final String modelId, final String index) {
        AirDataInfo info = DaoHelper.getHelper().queryAir(context, irId, modelId, index);
        // The retry reruns this whole method, so after a download the code is queried again and
        // its result is shown again. irId must parse as an int, or Integer.parseInt throws.
        showResult(send(context, IrDeviceManager.getIrDeviceById(Integer.parseInt(irId)), info == null ? null : info.getCode(),
                () -> OperateAir(context, irId, modelId, index)));
    }

    /**
     * 电视等面板: 发送按键 keyCode (按键名, 如 IrCmd.POWER) 的码, 失败时提示
     */
    public static void OperateIr(final Context context, final String irId, final String modelId, final String keyCode) {
        IrDataInfo info = DaoHelper.getHelper().queryIr(context, irId, modelId, keyCode);
        showResult(send(context, IrDeviceManager.getIrDeviceById(Integer.parseInt(irId)), info == null ? null : info.getKeyvalue(),
                () -> OperateIr(context, irId, modelId, keyCode)));
    }

    /**
     * 语音控制空调, 返回结果由调用者播报
     */
    public static OperateResult OperateNewAirWithSpeak(final Context context, final AirIndexModel model, final IrDevice irDevice) {
        // The index is computed from the model and looked up as a string key, the same form in
        // which OperateAir receives its index.
        AirDataInfo info = DaoHelper.getHelper().queryAir(context, irDevice.getId() + "", irDevice.getModelId(),
                getAirIndex(model, irDevice) + "");
        return send(context, irDevice, info == null ? null : info.getCode(), () -> OperateNewAirWithSpeak(context, model, irDevice));
    }

    /**
     * 语音控制其他红外设备的按键 keyName
     */
    public static OperateResult OperateNewIRWithSpeak(final Context context, final IrDevice irDevice, final String keyName) {
        IrDataInfo info = DaoHelper.getHelper().queryIr(context, irDevice.getId() + "", irDevice.getModelId(), keyName);
        return send(context, irDevice, info == null ? null : info.getKeyvalue(), () -> OperateNewIRWithSpeak(context, irDevice, keyName));
    }

    /**
     * @param retry 码表下载完成后重新发送
     */
    private static OperateResult send(Context context, IrDevice irDevice, String code, Runnable retry) {
        // The checks run in this order: no device gives EXCEPTION, a missing or offline hub gives
        // YK_OFFLINE, and only then is the code looked at. A device on an offline hub therefore
        // never starts a download.
        if (irDevice == null) {
            return new OperateResult(OperateResult.EXCEPTION);
        }
        IrRemote irRemote = IrRemoteManager.findIrRemote(irDevice.getId());
        if (irRemote == null || !irRemote.isOnline()) {
            return new OperateResult(OperateResult.YK_OFFLINE);
        }
        if (TextUtils.isEmpty(code)) {
            // A device already downloaded in this run that still has no code reports IR_CODE_NULL
            // at once, without a second download.
            if (downloaded.contains(irDevice.getId())) {
                return new OperateResult(OperateResult.IR_CODE_NULL);
            }
            // 同一设备只下载一次; 下载完成后按点按的顺序重发
            final int id = irDevice.getId();
            List<Runnable> waiting = downloading.get(id);
            // Only the first request for a device starts a download; later requests only join its
            // queue. The completion removes the queue before running it, and downloadCode marks
            // the device first. A retry that still finds no code therefore returns IR_CODE_NULL
            // instead of queueing again.
            if (waiting == null) {
                downloading.put(id, waiting = new ArrayList<>());
                downloadCode(context, irDevice, () -> {
                    for (Runnable r : downloading.remove(id)) {
                        r.run();
                    }
                });
            }
            // The retry is added after the download is started. This works because network
            // callbacks are posted to the main thread and run after this method has returned.
            waiting.add(retry);
            // The caller gets IR_CODE_DOWNLOAD now; the real send result comes later from the
            // retry.
            return new OperateResult(OperateResult.IR_CODE_DOWNLOAD);
        }
        return MqttManager.operate(new IrDeviceOperate(irRemote, code));
    }

    /**
     * 选择设备后 (情景, 定时, 联动): 本次运行未下载过码表的红外设备先下载码表, 然后运行 done
     */
    public static void downloadCodes(final Context context, final List<IrDevice> irDevices, final Runnable done) {
        // Downloads one device at a time. Each pass starts the first device that is neither
        // finished nor in progress, and that download's completion calls this method again to pick
        // the next. With three new devices, done runs after the third download completes.
        for (IrDevice irDevice : irDevices) {
            if (!downloaded.contains(irDevice.getId()) && !downloading.containsKey(irDevice.getId())) {
                downloadCode(context, irDevice, () -> downloadCodes(context, irDevices, done));
                return;
            }
        }
        done.run();
    }

    /**
     * 下载型号码表 (空调为全部索引), 再下载该设备学习的按键 (覆盖同名按键)
     */
    private static void downloadCode(final Context context, final IrDevice irDevice, final Runnable retry) {
        // Built first but run last. It fetches the device's learned keys and stores each under the
        // device id, model id and key name, after the model codes. It then marks the device as
        // downloaded and runs retry.
        final Runnable learned = () -> NetManager.getLearnCode(irDevice.getId() + "", new Download<List<IrDeviceCustom>>(irDevice.getId()) {
            @Override
            public void onSuccess(List<IrDeviceCustom> keys) {
                for (IrDeviceCustom key : keys) {
                    DaoHelper.getHelper().insertIrData(context, irDevice.getId() + "", irDevice.getModelId(), key.getKeyName(), key.getCode());
                }
                downloaded.add(irDevice.getId());
                retry.run();
            }
        });
        // A device without a model id has no model table to fetch, so only its learned keys are
        // requested.
        if (TextUtils.isEmpty(irDevice.getModelId())) {
            learned.run();
            return;
        }
        NetManager.getBrandCodes(irDevice.getModelId(), new Download<List<IrBrandCode>>(irDevice.getId()) {
            @Override
            public void onSuccess(List<IrBrandCode> codes) {
                DaoHelper.getHelper().insertCodeData(context, irDevice, codes);
                // Type 1 devices stop after the model codes and never request learned keys.
                if (irDevice.getType() == 1) {
                    downloaded.add(irDevice.getId());
                    retry.run();
                } else {
                    learned.run();
                }
            }
        });
    }

    /**
     * 下载失败时放弃等待的操作, 下次发送重新下载
     */
    private abstract static class Download<T> extends BaseCallback<T> {
        /**
         * The id of the device whose waiting queue is discarded when this request fails.
         */
        private final int id;

        Download(int id) {
            this.id = id;
        }

        @Override
        public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
            // The queue is removed before the base class handles the failure, and downloaded is
            // left untouched.
            downloading.remove(id);
            super.onFail(call, response);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            downloading.remove(id);
            super.onFailure(call, t);
        }
    }

    private static void showResult(OperateResult result) {
        // Only a failure that carries a description is shown. Success, and a failure with no text,
        // stay silent.
        if (result.getCode() != OperateResult.SUCCESS && result.getDescription() != null) {
            ToastManager.showToast(result.getDescription());
        }
    }
}
