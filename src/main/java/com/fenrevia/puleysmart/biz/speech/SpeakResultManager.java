/*
 * Builds reply sentences from the results of a spoken command. handleResult walks each
 * SpeakOperateResult, takes the name and the OperateResult from whichever of its two parts is set,
 * and forms a "name: description" line. describe turns a null result or a null description into
 * string resources, and isSuccess counts already-open and already-closed as success. The reply
 * language follows the app's current locale, and several lines fold into one summary unless detail
 * is asked for.
 */
package com.fenrevia.puleysmart.biz.speech;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.OperateResult;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Turns the results of one spoken command into reply sentences.
 */
public class SpeakResultManager {
    private static final SpeakResultManager speakResultManager = new SpeakResultManager();

    public static SpeakResultManager getSpeakResultManager() {
        return speakResultManager;
    }

    /**
     * @param results  结果
     * @param detailed true gives one sentence per device; false gives one summary, which (in
     *                 Chinese) asks "需要查看详情吗？" when some of the devices failed
     * @return 回复句子, empty for no results
     */
    public ArrayList<String> handleResult(ArrayList<SpeakOperateResult> results, boolean detailed) {
        ArrayList<String> out = new ArrayList<>();
        if (results == null || results.isEmpty()) {
            return out;
        }
        boolean zh = isChinese();
        ArrayList<String> lines = new ArrayList<>();
        ArrayList<String> failed = new ArrayList<>();
        // The loop runs over a copy of the caller's list, and any entry with neither part set is
        // skipped without a line.
        for (SpeakOperateResult r : new ArrayList<>(results)) {
            String name;
            OperateResult result;
            if (r.getOperateDeviceResult() != null) {
                name = r.getOperateDeviceResult().getDevice().getName();
                result = r.getOperateDeviceResult().getOperateResult();
            } else if (r.getOperateYKResult() != null) {
                name = r.getOperateYKResult().getYkModel().getName();
                result = r.getOperateYKResult().getOperateResult();
            } else {
                continue;
            }
            String line = name + (zh ? "：" : ": ") + describe(result);
            lines.add(line);
            if (!isSuccess(result)) {
                failed.add(line);
            }
        }
        // A single line is returned as it is even when a summary is asked for, because a summary
        // of one result would add nothing.
        if (detailed || lines.size() <= 1) {
            return lines;
        }
        // Example: 5 lines with 2 failed gives ok = 3, so Chinese reports 3 succeeded and 2 failed
        // and asks about details; English gives "3 done, 2 failed" followed by the 2 failed lines.
        int ok = lines.size() - failed.size();
        if (failed.isEmpty()) {
            out.add(zh ? "好的，" + ok + "个设备已操作完成。" : "OK, " + ok + " devices done");
        } else if (zh) {
            out.add((ok > 0 ? ok + "个设备操作成功，" : "") + failed.size() + "个设备操作失败，需要查看详情吗？");
        } else {
            out.add(ok + " done, " + failed.size() + " failed");
            out.addAll(failed);
        }
        return out;
    }

    /**
     * Success, already open and already closed all leave the device as asked.
     */
    private boolean isSuccess(OperateResult result) {
        return result != null && (result.getCode() == OperateResult.SUCCESS
                || result.getCode() == OperateResult.ALREADY_OPEN
                || result.getCode() == OperateResult.ALREADY_CLOSE);
    }

    private String describe(OperateResult result) {
        if (result == null) {
            return App.getApp().getString(R.string.speak_mode_no_match);
        }
        if (result.getDescription() == null) {
            return App.getApp().getString(R.string.operate_exception);
        }
        return result.getDescription();
    }

    private boolean isChinese() {
        return App.getApp().getResources().getConfiguration().locale.getLanguage()
                .equals(Locale.CHINESE.getLanguage());
    }
}
