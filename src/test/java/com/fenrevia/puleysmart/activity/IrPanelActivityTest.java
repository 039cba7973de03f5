package com.fenrevia.puleysmart.activity;

import android.app.Activity;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.greendao.DaoHelper;
import com.fenrevia.puleysmart.model.IrDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static com.fenrevia.puleysmart.IrSupport.addIr;
import static com.fenrevia.puleysmart.IrSupport.addRemote;
import static com.fenrevia.puleysmart.IrSupport.clickText;
import static com.fenrevia.puleysmart.IrSupport.code;
import static com.fenrevia.puleysmart.IrSupport.model;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IrPanelActivityTest {

    private final String uuid = "ir" + System.nanoTime();
    private final IrSupport.Sniffer sniffer = new IrSupport.Sniffer(uuid);

    /** Each key sends its code; learn mode learns a key from the remote centre, uploads and keeps it. */
    @Test
    public void keysAndLearning() {
        int familyId = IrSupport.login();
        int remoteId = addRemote(familyId, uuid);
        addIr(remoteId, "TV", 2, model(2, 0));
        addIr(remoteId, "Fan", 5, model(5, 0));
        MainActivity main = IrSupport.home(familyId);
        IrDevice tv = IrSupport.irDevice("TV");
        TvActivity.startIntent(main, tv);
        Activity panel = Robolectric.buildActivity(TvActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        clickText(panel.getWindow().getDecorView(), "电源");
        sniffer.waitForCode(code(tv.getModelId(), "电源"));

        panel.findViewById(R.id.widget_title_right_text).performClick();
        clickText(panel.getWindow().getDecorView(), "静音");
        waitUntil(() -> sniffer.todev.stream().anyMatch(j -> "IRSTART".equals(j.optJSONObject("record_data").optString("record"))));
        get("dev/ir_beam?uuid=" + uuid + "&code=0A1B2C3D4E5F");
        waitUntil(() -> panel.getString(R.string.ir_study_complete).equals(IrSupport.textOf(panel, R.id.ir_key_learn, 1)));
        panel.findViewById(R.id.widget_title_right_text).performClick();
        waitUntil(() -> panel.getString(R.string.ir_study_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0A1B2C3D4E5F", DaoHelper.getHelper().queryIr(panel, tv.getId() + "", tv.getModelId(), "静音").getKeyvalue());
        clickText(panel.getWindow().getDecorView(), "静音");
        sniffer.waitForCode("0A1B2C3D4E5F");

        IrDevice fan = IrSupport.irDevice("Fan");
        FanActivity.startIntent(main, fan);
        Activity fanPanel = Robolectric.buildActivity(FanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        clickText(fanPanel.getWindow().getDecorView(), "摆风");
        sniffer.waitForCode(code(fan.getModelId(), "摆风"));
    }

    /** Keys learned on another phone come with the device's codes and replace the library's. */
    @Test
    public void keysLearnedElsewhere() throws Exception {
        int familyId = IrSupport.login();
        int tvId = addIr(addRemote(familyId, uuid), "Box", 3, model(3, 1));
        get("ir/learn?params=" + URLEncoder.encode("{\"ir_id\":" + tvId + ",\"key\":{\"keylist\":[\"OK\"],\"keyvalue\":[\"77AA\"]}}", "UTF-8"));
        MainActivity main = IrSupport.home(familyId);
        TvBoxActivity.startIntent(main, IrSupport.irDevice("Box"));
        Activity panel = Robolectric.buildActivity(TvBoxActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        clickText(panel.getWindow().getDecorView(), "OK");
        sniffer.waitForCode("77AA");
        clickText(panel.getWindow().getDecorView(), "菜单");
        sniffer.waitForCode(code(model(3, 1), "菜单"));
    }
}
