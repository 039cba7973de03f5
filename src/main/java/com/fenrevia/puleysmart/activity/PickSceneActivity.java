/*
 * Lets the user pick scenes: several gateway scenes for a linkage, or a single scene for a timer.
 * The "type" extra decides which list is loaded, which ChooseSceneAdapter constructor is used,
 * whether the confirm button shows and how the screen closes. The picks are not put in a result
 * Intent; callers read them back from SceneManager's selection. Optional clearing of that
 * selection runs before the adapter is built.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ChooseSceneAdapter;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.MultiScene;
import com.fenrevia.puleysmart.model.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择情景. Extras: "type" 1 the scenes of the gateway "uuid" a linkage runs (several, confirmed
 * with the title button), 2 the scene a timer runs (one, returns at once); "clear" drops earlier
 * picks. The picks stay selected in SceneManager.
 */
public class PickSceneActivity extends TitleListActivity {

    public static final int TYPE_LINKAGE = 1;
    public static final int TYPE_TIMER = 2;

    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or unknown type behaves as a timer pick, since only TYPE_LINKAGE is tested
        // below.
        type = getIntent().getIntExtra("type", TYPE_TIMER);
        if (getIntent().getBooleanExtra("clear", false)) {
            SceneManager.clearSelect();
        }
        ChooseSceneAdapter adapter;
        int count;
        if (type == TYPE_LINKAGE) {
            List<Scene> scenes = SceneManager.getGatewayScenes(getIntent().getStringExtra("uuid"));
            count = scenes.size();
            // Picking in linkage mode triggers nothing here; the confirm button in the title
            // closes the screen instead.
            adapter = new ChooseSceneAdapter(this, scenes, true) {
                @Override
                public void onChooseScene() {
                }
            };
        } else {
            // Wraps the scenes in a new ArrayList so the adapter gets its own list object.
            List<MultiScene> scenes = new ArrayList<>(SceneManager.getScenes());
            count = scenes.size();
            adapter = new ChooseSceneAdapter(scenes, this) {
                @Override
                public void onChooseScene() {
                    // A timer needs only one scene, so the screen closes as soon as a pick leaves
                    // the selection non-empty. No data Intent is set.
                    if (!SceneManager.getSelectScene().isEmpty()) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            };
        }
        setList(R.string.choose_scene, adapter);
        titleLayout.setRightBackText(R.string.confirm, type == TYPE_LINKAGE ? View.VISIBLE : View.GONE);
        titleLayout.setRightOnclick(v -> {
            // Confirm will not close with an empty gateway-scene selection; it shows a hint and
            // the screen stays open.
            if (SceneManager.getSelectSingleGatewayScene().isEmpty()) {
                ToastManager.showToast(R.string.choose_scene_plz);
                return;
            }
            setResult(RESULT_OK);
            finish();
        });
        // count is the size of whichever list was loaded, so the empty view shows when that source
        // had no scenes.
        showEmpty(count == 0);
    }
}
