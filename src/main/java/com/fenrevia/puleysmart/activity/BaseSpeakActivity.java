/*
 * Adds speech input and output to an activity and routes the speech listeners' callbacks back into
 * it. onCreate builds a recognizer and a synthesizer once, each set up for the device locale's
 * language; startSpeaking, stopSpeaking and cancelSpeaking drive the recognizer, while chat speaks
 * replies and, on the chat screen, also appends them to listContent. Events arriving through the
 * Chatter methods are forwarded to hooks that subclasses override or must implement, such as the
 * cancel-zone indicator and the long-press state. onDestroy releases both engines, so the speech
 * methods only work between onCreate and onDestroy.
 */
package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.Chatter;
import com.fenrevia.puleysmart.biz.MyRecognizerListener;
import com.fenrevia.puleysmart.biz.MySynthesizerListener;
import com.fenrevia.puleysmart.biz.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseSpeakActivity extends BaseActivity implements Chatter {
    private SpeechSynthesizer speechSynthesizer; // 语音合成
    private SpeechRecognizer speechRecognizer; // 语音识别

    private MyRecognizerListener myRecognizerListener;
    private MySynthesizerListener mySynthesizerListener;
    private static final String TAG = "BaseSpeakActivity";


    /**
     * Each entry holds "sender" (the chat style) and "content" (one sentence); getListContent
     * hands out this same list so a subclass can display it.
     */
    private List<HashMap<String, Object>> listContent = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSpeech();
    }

    public void initSpeech() {

        initTTS();
        initRecognizer();
    }

    private void initTTS() {
        // The null check keeps a second call from replacing the existing synthesizer; chat calls
        // this again if the field is still null.
        if (speechSynthesizer == null) {
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, null);
            String language = getResources().getConfiguration().locale.getLanguage();
            String vocaName = Utils.getXunfeiVoiceName(language);
            speechSynthesizer.setParameter("voice_name", vocaName);
            // Speed and volume are passed as strings because setParameter takes string values.
            speechSynthesizer.setParameter("speed", "65");
            speechSynthesizer.setParameter("volume", "80");
            speechSynthesizer.setParameter("engine_type", "cloud");
        }
    }

    private void initRecognizer() {
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createRecognizer(this, null);
            //  参数设置
            speechRecognizer.setParameter("domain", "iat");
            // The locale's language code is mapped through Utils to the value the recognizer's
            // language parameter expects.
            String language = getResources().getConfiguration().locale.getLanguage();
            String lang = Utils.getXunfeiLanguage(language);
            speechRecognizer.setParameter("language", lang);
            // 普通话
            speechRecognizer.setParameter("accent", "mandarin");
            speechRecognizer.setParameter("result_type", "plain");
            // 设置语音前端点 4s
            speechRecognizer.setParameter("vad_bos", "4000");
            // 设置语音后端点 1s
            speechRecognizer.setParameter("vad_eos", "1000");
        }
    }

    public void cancelSpeaking() {
        speechRecognizer.cancel();
    }

    @Override
    protected void onDestroy() {
        // Releases both engines; the recognizer methods above assume onCreate has created them.
        speechRecognizer.destroy();
        speechSynthesizer.destroy();
        super.onDestroy();
    }

    public void stopSpeaking() {
        Log.i(TAG, "stopSpeaking: ");
        speechRecognizer.stopListening();
    }

    public void startSpeaking() {

        Log.i(TAG, "startSpeaking: ");
        // The listener is created lazily and shared with initWelcome, so both paths report to the
        // same instance.
        if (myRecognizerListener == null) {
            myRecognizerListener = new MyRecognizerListener(this);
        }
        speechRecognizer.startListening(myRecognizerListener);
    }

    /**
     * 获得textView在屏幕中的坐标
     *
     * @param v 控件view
     * @param x 控件view的点击的X坐标
     * @param y 控件view的点击的Y坐标
     * @return 真实坐标
     */
    public int[] getCorrectLocation(View v, int x, int y) {
        // Adds the touch offset to the view's screen position and subtracts the top of the visible
        // frame; for example, a view at (100, 300), a touch at (20, 40) and a frame top of 50 give
        // (120, 290).
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int statusBarHight = outRect.top;

        int windowX = location[0] + x;
        int windowY = location[1] + y - statusBarHight;

        return new int[]{windowX, windowY};
    }

    /**
     * 判断是否在图标范围内
     */
    public boolean isInImageZone(View v, int x, int y) {

        Rect rect = new Rect();
        // getHitRect gives bounds in the parent's coordinates, so x and y must be in that
        // coordinate space too.
        v.getHitRect(rect);
        return rect.contains(x, y);

    }

    @Override
    public void toggleChatLong(boolean isLong) {
        OnTouchLongListener(isLong);

    }

    @Override
    public void instruct(String s) {
        setSpeakHint(s);
    }

    /**
     * No-op unless a subclass overrides it; instruct forwards recognizer hints here.
     */
    public void setSpeakHint(String hint) {

    }

    public List<HashMap<String, Object>> getListContent() {
        return listContent;
    }

    /**
     * No-op unless a subclass overrides it; chat calls it after each sentence is appended on the
     * chat screen.
     */
    public void notifyDataSetChanged() {

    }

    @Override
    public void chat(String[] sentences, int style) {
        // Only the chat screen keeps a transcript: every sentence is added to listContent and the
        // view is refreshed, but only style 1 is spoken. On other screens nothing is recorded, and
        // every sentence is spoken when the style is anything other than 0.
        if (this instanceof SpeakActivity) {
            for (String sentence : sentences) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("sender", style);
                map.put("content", sentence);
                this.listContent.add(map);

                if (style == 1) {
                    if (mySynthesizerListener == null) {
                        mySynthesizerListener = new MySynthesizerListener(this);
                    }
                    speechSynthesizer.startSpeaking(sentence, mySynthesizerListener);
                }
                this.notifyDataSetChanged();
            }
        } else {
            //不是聊天界面
            if (style!=0){
                if (speechSynthesizer == null) {
                    initTTS();
                }
                for (String sentence : sentences) {
                        if (mySynthesizerListener == null) {
                            mySynthesizerListener = new MySynthesizerListener(this);
                        }
                        speechSynthesizer.startSpeaking(sentence, mySynthesizerListener);
                }
            }
        }
    }

    @Override
    public void toggleChatIndicator(int style) {

        // Values other than 0, 1 and 2 are ignored.
        switch (style) {
            case 0:
                cancelZoneOn();
                break;
            case 1:
                removeCancelZone();
                break;
            case 2:
                cancelZoneOff();
                break;
        }
    }

    public void OnTouchLongListener(boolean isLong) {

    }

    public void initWelcome() {
        //初始化欢迎语
        chat(new String[]{getString(R.string.tv_speak_welcome)}, 2);
        if (myRecognizerListener == null) {
            myRecognizerListener = new MyRecognizerListener(this);
        }
        myRecognizerListener.hello();
    }

    abstract void cancelZoneOn();

    abstract void cancelZoneOff();

    abstract void removeCancelZone();

    @Override
    public Activity getActivity() {
        return this;
    }
}
