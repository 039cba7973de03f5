/*
 * Shows every linkage from LinkageManager in a RecyclerView, or a placeholder when the list is
 * empty. The title bar's right button opens a bottom menu for masters and admins, and shows a
 * permission dialog to everyone else. The menu can start a device or scene linkage through
 * LinkageGatewayActivity, or clear all linkages after a confirmation. When an EventBus
 * "LINKAGE_CHANGE" message arrives, the list is fetched again and the placeholder is re-checked.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.LinkageAdapter;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.LinkageManager;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Linkage;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LinkageActivity extends BaseActivity {

    private HorizontalTitleLayout titleLayout;
    private RecyclerView rvLinkage;
    /**
     * Inner subclass, so that adapter permission prompts reach this activity's dialog.
     */
    private MyAdapter linkageAdapter;
    private ConstraintLayout layoutNoData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linkage);
        setRegisterEventBus(true);

        initUI();

    }

    private void initUI() {
        titleLayout = findViewById(R.id.titleLayout);
        layoutNoData = findViewById(R.id.layoutNoData);
        titleLayout.setRightOnclick(v -> {
            // Only the master or an admin gets the add/clear menu; every other role sees the
            // admin-permission dialog instead.
            if (FamilyManager.isMaster() || FamilyManager.isAdmin()) {
                // Inflated with a null parent because the dialog, not this activity, hosts the
                // view.
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_linkage_more, null);

                MAlertDialog dialog = new MAlertDialog.Builder(this)
                        .setContentView(view)
                        .setIsCorner(false)
                        .setCanceledOnTouchOutside(true)
                        .create()
                        .setGravity(Gravity.BOTTOM);
                dialog.show();

                // Every menu entry closes the menu first and then carries out its own action.
                TextView tvAddDevLinkage = view.findViewById(R.id.tvAddDevLinkage);
                tvAddDevLinkage.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    chooseGateway(LinkageGatewayActivity.TYPE_DEV);
                });

                TextView tvAddSceneLinkage = view.findViewById(R.id.tvAddSceneLinkage);
                tvAddSceneLinkage.setOnClickListener(v12 -> {
                    dialog.dismiss();
                    chooseGateway(LinkageGatewayActivity.TYPE_SCENE);
                });

                TextView tvClearLinkage = view.findViewById(R.id.tvClearLinkage);
                tvClearLinkage.setOnClickListener(v13 -> {
                    dialog.dismiss();
                    clearLinkage();
                });
            } else {
                showPermissionDialogAdmin();
            }
        });
        rvLinkage = findViewById(R.id.rvLinkage);
        rvLinkage.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the list LinkageManager returns at this moment; later refreshes
        // hand it a new list through notifyDataSetChanged(List).
        linkageAdapter = new MyAdapter(LinkageManager.getLinkages(), this);
        rvLinkage.setAdapter(linkageAdapter);
        // Must run after the adapter is set, because it reads the adapter's item count.
        notifyEmpty();

    }

    /**
     * Keeps exactly one of the two views visible. Zero items shows the no-data layout and hides
     * the list; any other count does the reverse.
     */
    private void notifyEmpty() {
        if (linkageAdapter.getItemCount() == 0) {
            layoutNoData.setVisibility(View.VISIBLE);
            rvLinkage.setVisibility(View.GONE);
        } else {
            layoutNoData.setVisibility(View.GONE);
            rvLinkage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * type is TYPE_DEV (1) or TYPE_SCENE (2). It is sent under the "type" key, which
     * LinkageGatewayActivity reads.
     */
    private void chooseGateway(int type) {
        Intent intent = new Intent(this, LinkageGatewayActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * The adapter's list is cleared only through the positive button; cancel has no listener and
     * just closes the dialog.
     */
    private void clearLinkage() {
        new MAlertDialog.Builder(this)
                .setTitle(R.string.confirm_delete_all_data)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        linkageAdapter.clearLinkage();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create()
                .setGravity(Gravity.BOTTOM)
                .setWidthType(ViewGroup.LayoutParams.WRAP_CONTENT)
                .show();
    }

    /**
     * Delivered on the main thread, so the handlers below may touch views directly. Actions other
     * than "LINKAGE_CHANGE" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        switch (message.getAction()) {
            case "LINKAGE_CHANGE":
                jobLinkageChange(message);
                break;
        }
    }

    private void jobLinkageChange(EventMessage message) {
        // The list is reloaded before notifyEmpty runs, so the empty check sees the new item
        // count.
        linkageAdapter.notifyDataSetChanged(LinkageManager.getLinkages());
        notifyEmpty();
    }

    class MyAdapter extends LinkageAdapter {

        @Override
        public void showPermissionDialogAdmin() {
            LinkageActivity.this.showPermissionDialogAdmin();
        }

        public MyAdapter(List<Linkage> itemList, Context context) {
            super(itemList, context);
        }
    }
}
