package com.fenrevia.puleysmart.activity;

import android.content.Intent;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.fenrevia.puleysmart.IrSupport.addIr;
import static com.fenrevia.puleysmart.IrSupport.addRemote;
import static com.fenrevia.puleysmart.IrSupport.code;
import static com.fenrevia.puleysmart.IrSupport.model;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirConditionActivityTest {

    private MainActivity main;

    /** The home screen's air conditioner, once loaded. */
    private IrDevice loadAc(int familyId, String uuid, int table) {
        int remoteId = addRemote(familyId, uuid);
        addIr(remoteId, "AC", 1, model(1, table));
        main = IrSupport.home();
        IrDevice[] ac = new IrDevice[1];
        waitUntil(() -> {
            for (Room room : RoomManager.getRooms()) {
                for (IrDevice d : room.getIrDevices()) {
                    ac[0] = d;
                }
            }
            return ac[0] != null;
        });
        return ac[0];
    }

    private ActivityController<AirConditionActivity> open(IrDevice ac) {
        AirConditionActivity.startIntent(main, ac);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AirConditionActivity.class, intent).setup();
    }

    /** Power on sends the code of that state from the model's table (3000 type: index 461). */
    @Test
    public void powerOnSendsTheStatesCode() {
        int familyId = IrSupport.login();
        String uuid = "ac" + System.nanoTime();
        IrSupport.Sniffer sniffer = new IrSupport.Sniffer(uuid);
        IrDevice ac = loadAc(familyId, uuid, 1);
        ActivityController<AirConditionActivity> panel = open(ac);
        panel.get().findViewById(R.id.air_on).performClick();
        sniffer.waitForCode(code(ac.getModelId(), "461"));
    }
}
