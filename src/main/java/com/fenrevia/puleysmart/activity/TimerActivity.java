/*
 * Shows the family's timers in a list built by the parent TitleListActivity, and rebuilds it from
 * TimerManager whenever a TIMER_CHANGE event arrives. onCreate must call setList before it touches
 * titleLayout or showEmpty, because both rely on views that setList assigns. The title button
 * checks the family role on each press. For the master or an admin it opens a bottom menu that
 * starts AddTimerActivity with a device or scene type, or clears every timer through the adapter
 * after a confirmation.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.TimerAdapter;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.TimerManager;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 定时列表: the title button opens a menu (add a device timer, add a scene timer, clear all) for
 * the master or an admin; the list follows "TIMER_CHANGE".
 */
public class TimerActivity extends TitleListActivity {

    private TimerAdapter timerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous subclass forwards the adapter's permission request to this activity, so
        // rows and the title button show the same admin dialog.
        timerAdapter = new TimerAdapter(this, TimerManager.getTimers()) {
            @Override
            public void showPermissionDialogAdmin() {
                TimerActivity.this.showPermissionDialogAdmin();
            }
        };
        setList(R.string.timer_title, timerAdapter);
        setRegisterEventBus(true);
        titleLayout.setRightImgSrc(R.mipmap.main_add);
        titleLayout.setRightOnclick(v -> {
            if (FamilyManager.isMaster() || FamilyManager.isAdmin()) {
                showMenu();
            } else {
                showPermissionDialogAdmin();
            }
        });
        // Sets the empty view for the first load; onEvent repeats this after each change.
        showEmpty(timerAdapter.getItemCount() == 0);
    }

    private void showMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_timer_more, null);
        MAlertDialog dialog = new MAlertDialog.Builder(this).setContentView(view).setIsCorner(false)
                .setCanceledOnTouchOutside(true).create().setGravity(Gravity.BOTTOM);
        // One listener serves all three menu rows. It dismisses the menu first, and any id other
        // than the two add rows falls to the clear branch, which asks again before clearing.
        View.OnClickListener listener = v -> {
            dialog.dismiss();
            if (v.getId() == R.id.tvAddDevTimer) {
                AddTimerActivity.start(this, AddTimerActivity.TYPE_DEV);
            } else if (v.getId() == R.id.tvAddSceneTimer) {
                AddTimerActivity.start(this, AddTimerActivity.TYPE_SCENE);
            } else {
                new MAlertDialog.Builder(this).setTitle(R.string.confirm_delete_all_data)
                        .setPositiveButton(R.string.confirm, (d, which) -> {
                            d.dismiss();
                            timerAdapter.clearTimer();
                        })
                        .setNegativeButton(R.string.cancel, null).create().show();
            }
        };
        for (int id : new int[]{R.id.tvAddDevTimer, R.id.tvAddSceneTimer, R.id.tvClearTimer}) {
            view.findViewById(id).setOnClickListener(listener);
        }
        dialog.show();
    }

    /**
     * MAIN delivery keeps the adapter and views on the UI thread, since they may be touched only
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if ("TIMER_CHANGE".equals(message.getAction())) {
            timerAdapter.notifyDataSetChanged(TimerManager.getTimers());
            showEmpty(timerAdapter.getItemCount() == 0);
        }
    }
}
