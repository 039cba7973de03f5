/*
 * Turns an air-conditioner description into a scene action. onCreate parses the JSON from the
 * "irDesc" extra and preselects its mode and temperature. The title's right button packs the
 * choices into an AirIndexModel and returns it with the caller's "irId". Wind speed, wind
 * direction and key are not shown on screen; they are carried over from the parsed description and
 * default to 0 when absent.
 */
package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.AirIndexModel;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调动作设置 for a scene, timer or linkage: mode and temperature, starting from the given
 * description (IrDeviceManager.getIrDesc). Returns "index", the AirIndexModel with power on, and
 * "irId".
 */
public class IrSceneSettingActivity extends BaseActivity {

    /**
     * Position in this array is the mode number, read from "mode" and written back by setC_mode.
     */
    private static final int[] MODE_IDS = {R.id.rbAuto, R.id.rbCold, R.id.rbDry, R.id.rbHot, R.id.rbWind};

    public static void start(Activity activity, int irId, String irDesc, int requestCode) {
        Intent starter = new Intent(activity, IrSceneSettingActivity.class);
        starter.putExtra("irId", irId);
        starter.putExtra("irDesc", irDesc);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_scene_setting);
        // Stays an empty object when the extra is missing or is not valid JSON, so the opt reads
        // below fall back to mode 0 and 26 ℃.
        JSONObject desc = new JSONObject();
        String irDesc = getIntent().getStringExtra("irDesc");
        try {
            if (!TextUtils.isEmpty(irDesc)) {
                desc = new JSONObject(irDesc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RadioGroup rgMode = findViewById(R.id.rgMode);
        // Clamps the mode to 0..4, so mode 7 selects rbWind and -1 selects rbAuto.
        rgMode.check(MODE_IDS[Math.min(Math.max(desc.optInt("mode"), 0), MODE_IDS.length - 1)]);
        TextView tvDegree = findViewById(R.id.tvDegree);
        SeekBar sbDegree = findViewById(R.id.sbDegree);
        // Progress 0..14 maps to 16..30 ℃ by adding 16.
        sbDegree.setMax(14);
        sbDegree.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvDegree.setText((progress + 16) + "℃");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // 26 ℃ gives progress 10; SeekBar clamps values outside 16..30, so 40 ℃ gives 14 and shows
        // 30 ℃.
        sbDegree.setProgress(desc.optInt("temp", 26) - 16);
        // Set directly because setProgress does not call the listener when the progress is
        // unchanged, as with 16 ℃ and progress 0.
        tvDegree.setText((sbDegree.getProgress() + 16) + "℃");
        // Effectively final copy for the lambda, since desc is reassigned above.
        final JSONObject old = desc;
        HorizontalTitleLayout titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setRightOnclick(v -> {
            AirIndexModel model = new AirIndexModel();
            model.setC_onoff(0);
            for (int i = 0; i < MODE_IDS.length; i++) {
                if (MODE_IDS[i] == rgMode.getCheckedRadioButtonId()) {
                    model.setC_mode(i);
                }
            }
            // Stores the slider offset rather than degrees, so 26 ℃ is stored as 10.
            model.setC_temp(sbDegree.getProgress());
            model.setC_wind(old.optInt("speed"));
            model.setC_winddir(old.optInt("wind_dir"));
            model.setC_key(old.optInt("key"));
            Intent data = new Intent();
            data.putExtra("index", model);
            data.putExtra("irId", getIntent().getIntExtra("irId", 0));
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
