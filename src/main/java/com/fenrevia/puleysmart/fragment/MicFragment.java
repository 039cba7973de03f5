/*
 * Turns the microphone into a light controller. While the switch is on, a background thread reads
 * 16-bit PCM at 8000 Hz and turns each buffer into a decibel-style loudness value. It posts a
 * message to a handler that sets the light to a random palette color when the sound is loud, or to
 * black when it is quiet. The seek bar sets how far above a fixed floor of 42 the sound must rise
 * to count. The UI thread replaces the AudioRecord, while the reading thread stops and releases
 * it, both under the fragment's lock.
 */
package com.fenrevia.puleysmart.fragment;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.LightManager;
import com.fenrevia.puleysmart.model.EventMessage;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class MicFragment extends BaseFragment {


    private Switch mic_switch;
    private SeekBar mic_seek;

    /**
     * Margin above the floor of 42, in the same units as volume, that a buffer must reach to
     * change the color. The starting 8 matches the slider's initial position of 45.
     */
    private int currentLevel = 8;
    private int oneLevel = 2;

    /**
     * Indexed by slider position in tens. Higher positions pick smaller entries, so quieter sound
     * is enough to trigger a color.
     */
    private int[] level = {8, 7, 6, 5, 4, 3, 2, 1};
    private boolean isfirst = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mic, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isfirst) {
            setIsRun(true);
            initView();
            initData();
            initListener();
            isfirst = false;
        }
    }

    public void initView() {
        mic_switch = getView().findViewById(R.id.mic_switch);
        mic_seek = getView().findViewById(R.id.mic_seek);
        mic_seek.setMax(90);
        mic_seek.setProgress(45);
    }

    public void initData() {
        initAudio();
        // The handler is created here, so its messages are handled on the thread running this
        // setup. It must exist before startGetAudio, which the switch can only reach after setup.
        mHandler = new MyHandler(this);

    }

    public void initListener() {
        // Turning the switch on rebuilds the recorder, starts a new reading thread and posts
        // LIGHT_PAUSE_MUSIC on EventBus. Turning it off only clears isRun, which lets the thread
        // leave its loop and release its recorder.
        mic_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                setIsRun(true);
                initAudio();
                startGetAudio();
                EventBus.getDefault().post(new EventMessage("LIGHT_PAUSE_MUSIC"));
            } else {
                setIsRun(false);
            }


        });

        mic_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the released slider position into currentLevel. Positions 0 to 10 give
                // 2*8 = 16. Position 45 gives index 4, so 2*4 = 8. Positions 80 to 90 give 2*1 =
                // 2. Indexes 8 and 9 are mapped by hand because level has only 8 entries.
                if (seekBar.getProgress() <= 10) {
                    currentLevel = oneLevel * level[0];
                } else {
                    if (seekBar.getProgress() / 10 == 9 || seekBar.getProgress() / 10 == 8) {
                        currentLevel = oneLevel * level[7];
                    } else {
                        currentLevel = oneLevel * level[seekBar.getProgress() / 10];

                    }
                }
                setCurrentLevel(currentLevel);
            }
        });
    }


    /**
     * volatile because the reading thread compares its own copy with this field on every pass, to
     * notice when initAudio has replaced it.
     */
    private volatile AudioRecord audioRecord;
    private int bufferSize;
    private static int SAMPLE_RATE_IN_HZ = 8000;

    /**
     * Holds the same lock as the reading thread's cleanup block. The old record is released here
     * only when no reading thread is alive; otherwise that thread stops and releases it itself,
     * because the new assignment makes its loop exit.
     */
    public synchronized void initAudio() {
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
        if (audioRecord != null && (micThread == null || !micThread.isAlive())) {
            audioRecord.release();// 没有录音线程在用它
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    private volatile boolean isRun;
    private Thread micThread;

    public void setIsRun(boolean isRun) {
        this.isRun = isRun;
    }

    public void setCurrentLevel(int currentlevel) {
        this.currentLevel = currentlevel;
    }

    public Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 本线程的录音器; 开关再次打开时换成新的, 本线程随即结束
            AudioRecord record = audioRecord;
            // Recording starts on the local copy, so this thread's stop and release always apply
            // to the record it started, even after the field changes.
            record.startRecording();
            short[] buffer = new short[bufferSize];
            while (isRun && record == audioRecord) {
                int read = record.read(buffer, 0, bufferSize);
                long sum = 0;
                for (int i = 0; i < buffer.length; i++) {
                    sum += buffer[i] * buffer[i];
                }
                // Mean power of the buffer, then 10·log10 of it. Example: a mean square of 100000
                // gives 50, which clears the floor of 42 by 8. At the default level of 8, that
                // triggers a color change.
                double mean = sum / (double) read;
                double volume = 10 * Math.log10(mean);

                Message message = new Message();

                // Three outcomes are possible. Below 42, message 2 turns the light black. At least
                // currentLevel above 42, message 1 sets a random color. Anything in between posts
                // nothing and leaves the light as it is.
                if (volume >= 42) {
                    if (volume - 42 >= currentLevel) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putInt("volume", (int) volume);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                } else {
                    message.what = 2;
                    mHandler.sendMessage(message);

                }


            }

            // The shared field is cleared only if initAudio has not already installed a newer
            // recorder, so a newly started session keeps its own.
            synchronized (MicFragment.this) {
                record.stop();
                record.release();
                if (audioRecord == record) {
                    audioRecord = null;
                }
            }
        }
    };

    /**
     * Stops the reading loop and, once the views exist, unchecks the switch. Unchecking fires the
     * switch listener, which clears isRun again.
     */
    public void pauseMic() {
        setIsRun(false);
        if (mic_switch != null) {
            mic_switch.setChecked(false);
        }

    }

    private MyHandler mHandler;

    /**
     * Static and holding only a weak reference, so messages still queued do not keep the fragment
     * alive. Messages that arrive after it is gone are dropped.
     */
    static class MyHandler extends Handler {

        private WeakReference<MicFragment> weakReference;

        public MyHandler(MicFragment fragment) {
            weakReference = new WeakReference<MicFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MicFragment mic = weakReference.get();
            if (mic == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    //控制灯
                    LightManager.getLightManager().setLightColor(mic.randomColor());
                    break;
                case 2:
                    LightManager.getLightManager().setLightColor(Color.BLACK);
                    break;
            }
        }
    }

    private int[] color = new int[]{Color.parseColor("#f9092b"), Color.parseColor("#87226c"),
            Color.parseColor("#710cee"), Color.parseColor("#170cee"), Color.parseColor("#06c136"),
            Color.parseColor("#fae009"), Color.parseColor("#fa8009"), Color.parseColor("#fa5309"),
            Color.parseColor("#f25952"), Color.parseColor("#0a810d"), Color.parseColor("#ee0e06"),
            Color.parseColor("#f79705"), Color.parseColor("#f3f50e"), Color.parseColor("#234af2"),
            Color.parseColor("#650fee"), Color.parseColor("#e108f3"), Color.parseColor("#fa5309"),
    };

    public int randomColor() {
        return color[(int) (Math.random() * color.length)];
    }

    public void startGetAudio() {
        micThread = new Thread(runnable);
        micThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setIsRun(false);
        LightManager.getLightManager().setLightColor(0xFFCCE7E0);
    }
}
