/*
 * Lists the custom keys learned for one IR device (extra "irId"), held in the shared list from
 * IrDeviceManager.getCustomList. The screen empties that list, refills it from the server and
 * redraws it with showKeys. A tap sends the key's code over MQTT through the IR remote found for
 * irId. A long press or the add button opens AddIrCustomKeyActivity, and onResume redraws the list
 * on return. A row's position matches its index in the shared list because showKeys builds the
 * names in list order.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.OperateResult;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.IrDeviceCustom;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义红外设备面板: 按键为用户学习的自定义按键 (IrDeviceManager.getCustomList), 点按发送, 长按编辑
 */
public class IrDeviceCustomActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as the text from the intent. It is parsed to an int only when a key is sent.
     */
    private String irId;
    private ListView custom_key_list;
    private TextView custom_key_empty;

    public static void startIntent(Context context, String roomName, String irId, String name) {
        Intent intent = new Intent(context, IrDeviceCustomActivity.class);
        intent.putExtra("roomName", roomName);
        intent.putExtra("irId", irId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_device_custom);
        irId = getIntent().getStringExtra("irId");
        ((HorizontalTitleLayout) findViewById(R.id.title_layout)).setTitleContent(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.custom_room_name)).setText(getIntent().getStringExtra("roomName"));
        custom_key_empty = findViewById(R.id.custom_key_empty);
        custom_key_list = findViewById(R.id.custom_key_list);
        // The key is looked up by position when the row is tapped. This works because each change
        // to the shared list in this screen is followed by showKeys.
        custom_key_list.setOnItemClickListener((parent, view, position, id) -> sendKey(IrDeviceManager.getCustomList().get(position)));
        custom_key_list.setOnItemLongClickListener((parent, view, position, id) -> {
            IrDeviceCustom key = IrDeviceManager.getCustomList().get(position);
            AddIrCustomKeyActivity.startEditIntent(this, key.getId(), irId, key.getKeyName(), key.getCode());
            return true;
        });
        // Without this, the keys another device left in the shared list would show until the
        // request returns.
        IrDeviceManager.getCustomList().clear();
        showKeys();
        NetManager.getLearnCode(irId, new BaseCallback<List<IrDeviceCustom>>() {
            @Override
            public void onSuccess(List<IrDeviceCustom> keys) {
                // The shared list is replaced in place, so every holder of the list sees the same
                // keys.
                IrDeviceManager.getCustomList().clear();
                IrDeviceManager.getCustomList().addAll(keys);
                showKeys();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 添加或编辑按键后回到这里
        showKeys();
    }

    private void showKeys() {
        List<String> names = new ArrayList<>();
        for (IrDeviceCustom key : IrDeviceManager.getCustomList()) {
            names.add(key.getKeyName());
        }
        // A new adapter is built every time, since names is always a fresh list.
        custom_key_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        custom_key_empty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void sendKey(IrDeviceCustom key) {
        // Integer.parseInt throws NumberFormatException when irId is not a number. A missing
        // remote and an offline remote give the same toast.
        IrRemote irRemote = IrRemoteManager.findIrRemote(Integer.parseInt(irId));
        if (irRemote == null || !irRemote.isOnline()) {
            ToastManager.showToast(R.string.remote_offline);
            return;
        }
        OperateResult result = MqttManager.operate(new IrDeviceOperate(irRemote, key.getCode()));
        // A failure is toasted only when it has a description. A failure without one stays silent.
        if (result.getCode() != OperateResult.SUCCESS && result.getDescription() != null) {
            ToastManager.showToast(result.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_key_add:
                AddIrCustomKeyActivity.startIntent(this, irId);
                break;
        }
    }
}
