/*
 * Shows one room's devices in a RecyclerView. Three device lists are merged into one list of
 * Objects, and each entry gets one of six row layouts. getItemViewType sorts each entry by its
 * runtime class, and sorts security devices further by whether DeviceManager calls their type
 * dangerous. onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills it
 * using the same sorting. Each bound row stores its position as the view's tag, and the holder
 * click listeners read that tag to pass the entry to the OnDeviceItemClickListener, while some
 * icons in a row send MQTT commands directly.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.AlertActivity;
import com.fenrevia.puleysmart.biz.OnDeviceItemClickListener;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.WifiDeviceManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.EnergySocket;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.MqttOperate;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.SecurityDevice;
import com.fenrevia.puleysmart.model.WifiDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Entries keep the order base devices, then IR devices, then WiFi devices, both in the
     * constructor and in refreshAdapter, so a position is an index into that joined sequence.
     */
    private List<Object> deviceList;
    private OnDeviceItemClickListener onDeviceItemClickListener;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. They are final instance fields with constant initializers, which makes
     * them constant variables that Java accepts as case labels.
     */
    private final int BASE_DEVICE = 1;
    private final int ENERGY_SOCKET = 2;
    private final int SECURITY_DEVICE = 3;
    private final int IR_DEVICE = 4;
    private final int WIFI_DEVICE = 5;
    private final int DANGEROUS_SECURITY_DEVICE = 6;

    /**
     * Copies the three lists into a new list, so later changes to the caller's lists don't show
     * until refreshAdapter runs. The copy holds the same device objects, so changes made to a
     * device through this adapter, such as setAlert or setOperateState, are seen by the caller
     * too.
     */
    public DeviceAdapter(Context context, List<BaseDevice> deviceList, List<IrDevice> irDeviceList, List<WifiDevice> wifiDeviceList) {
        this.context = context;
        this.deviceList = new ArrayList<>();
        this.deviceList.addAll(deviceList);
        this.deviceList.addAll(irDeviceList);
        this.deviceList.addAll(wifiDeviceList);
    }

    /**
     * Must be set before any row is tapped, because every holder click listener calls it without
     * checking it.
     */
    public void setOnDeviceItemClickListener(OnDeviceItemClickListener onDeviceItemClickListener) {
        this.onDeviceItemClickListener = onDeviceItemClickListener;
    }

    /**
     * Maps each view type code to its layout and holder class. The default branch is reached only
     * by a code outside the six constants, and it falls back to the base device layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case BASE_DEVICE:
                View baseDeviceItemView = LayoutInflater.from(context)
                        .inflate(R.layout.home_base_device_item, viewGroup, false);
                return new BaseDeviceViewHolder(baseDeviceItemView);
            case ENERGY_SOCKET:
                View energySocketItemView = LayoutInflater.from(context)
                        .inflate(R.layout.home_energy_socket_item, viewGroup, false);
                return new EnergySocketViewHolder(energySocketItemView);
            case SECURITY_DEVICE:
                View securityDeviceItemView = LayoutInflater.from(context)
                        .inflate(R.layout.home_security_device_item, viewGroup, false);
                return new SecurityDeviceViewHolder(securityDeviceItemView);
            case IR_DEVICE:
                View infraredItemView = LayoutInflater.from(context)
                        .inflate(R.layout.home_ir_device_item, viewGroup, false);
                return new IrDeviceViewHolder(infraredItemView);
            case WIFI_DEVICE:
                View wifiDeviceItemView = LayoutInflater.from(context)
                        .inflate(R.layout.home_wifi_device_item, viewGroup, false);
                return new WifiDeviceViewHolder(wifiDeviceItemView);
            case DANGEROUS_SECURITY_DEVICE:
                View dangerousItemView = LayoutInflater.from(context)
                        .inflate(R.layout.home_dangerous_security_device_item, viewGroup, false);
                return new DangerousDeviceViewHolder(dangerousItemView);
            default:
                View defaultItemView = LayoutInflater.from(context)
                        .inflate(R.layout.home_base_device_item, viewGroup, false);
                return new BaseDeviceViewHolder(defaultItemView);
        }
    }

    /**
     * The view type is computed again for the position instead of being read from the holder, so
     * each holder cast relies on RecyclerView having created this holder for the same type. Each
     * branch also checks the entry's class before casting it. Every branch that finishes binding
     * writes the position into the itemView tag that the click listeners read, and a row that
     * skips binding keeps the tag from its previous use.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Object deviceObject = deviceList.get(position);
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case BASE_DEVICE:
                BaseDeviceViewHolder baseDeviceViewHolder = (BaseDeviceViewHolder) viewHolder;
                if (deviceObject instanceof BaseDevice) {
                    BaseDevice baseDevice = (BaseDevice) deviceObject;
                    baseDeviceViewHolder.dev_name.setText(baseDevice.getName());

                    baseDeviceViewHolder.dev_src.setImageResource(DeviceManager.getDevSrc(baseDevice.getType(), baseDevice.getDevIndex()));
                    // The offline badge is hidden only when the gateway reports online and the
                    // device's own online flag equals 1; if either fails, the badge shows.
                    baseDeviceViewHolder.dev_offline.setVisibility(baseDevice.getGateway().isOnline() && baseDevice.getOnline() == 1 ? View.GONE : View.VISIBLE);
                    // Curtains always show a fixed curtain icon instead of a switch. Any other
                    // base device shows switch_on only when the gateway is online, the online flag
                    // is 1 and the value is 1; for example, an online device with value 0 shows
                    // switch_off.
                    if (baseDevice.getType().equals("curtain")) {
                        baseDeviceViewHolder.dev_switch.setImageResource(R.mipmap.dev_curtain_icon);
                    } else {
                        baseDeviceViewHolder.dev_switch.setImageResource(baseDevice.getGateway().isOnline() && baseDevice.getOnline() == 1 && baseDevice.getValue() == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
                    }
                    baseDeviceViewHolder.itemView.setTag(position);
                }
                break;
            case ENERGY_SOCKET:
                EnergySocketViewHolder energySocketViewHolder = (EnergySocketViewHolder) viewHolder;
                if (deviceObject instanceof BaseDevice) {
                    BaseDevice baseDevice = (BaseDevice) deviceObject;
                    // getItemViewType returns ENERGY_SOCKET only for EnergySocket instances, so
                    // this check passes for every entry routed here.
                    if (baseDevice instanceof EnergySocket) {
                        EnergySocket energySocket = (EnergySocket) baseDevice;
                        // The info icon checks only the device's own online flag, not the
                        // gateway's, before requesting parameters; an offline device gets a toast
                        // instead.
                        energySocketViewHolder.energy_info.setOnClickListener(v -> {
                            if (baseDevice.getOnline() == 1) {
                                // Marks this socket as the clicked one and asks for its parameters
                                // over MQTT. The mark is cleared after 10000 ms (10 s) by a
                                // Handler on the current thread's looper, unless another socket
                                // was marked since, so a reply arriving later no longer matches
                                // this socket.
                                DeviceManager.setClickEnergySocket(energySocket);
                                Handler handler = new Handler();
                                handler.postDelayed(() -> {
                                    // The identity check keeps an older timer from clearing a
                                    // newer mark. For example, tap socket A and then socket B 4 s
                                    // later: when A's timer fires at 10 s it finds B marked and
                                    // leaves the mark alone.
                                    if (DeviceManager.getClickEnergySocket() == energySocket) {
                                        DeviceManager.setClickEnergySocket(null);
                                    }
                                }, 10000);
                                // The mark is set before the request goes out, so a reply that
                                // arrives at once can already be matched to this socket.
                                MqttManager.operate(baseDevice, new MqttOperate("para_read", 1));
                            } else {
                                ToastManager.showToast(R.string.device_offline);
                            }
                        });

                        energySocketViewHolder.dev_name.setText(energySocket.getName());
                        energySocketViewHolder.dev_src.setImageResource(DeviceManager.getDevSrc(energySocket.getType(), energySocket.getDevIndex()));
                        energySocketViewHolder.dev_offline.setVisibility(baseDevice.getGateway().isOnline() && baseDevice.getOnline() == 1 ? View.GONE : View.VISIBLE);
                        energySocketViewHolder.dev_switch.setImageResource(baseDevice.getGateway().isOnline() && baseDevice.getOnline() == 1 && baseDevice.getValue() == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
                        energySocketViewHolder.itemView.setTag(position);
                    }
                }
                break;
            case SECURITY_DEVICE:
                SecurityDeviceViewHolder securityDeviceViewHolder = (SecurityDeviceViewHolder) viewHolder;
                if (deviceObject instanceof BaseDevice) {
                    BaseDevice baseDevice = (BaseDevice) deviceObject;
                    // This cast holds because getItemViewType returns SECURITY_DEVICE only for
                    // SecurityDevice instances.
                    SecurityDevice securityDevice = (SecurityDevice) baseDevice;
                    // getItemViewType routes types that pass this same dangerous test to
                    // DANGEROUS_SECURITY_DEVICE. When this guard does return, nothing further in
                    // the row is bound, including the position tag.
                    if (DeviceManager.isDangerousSensor(securityDevice.getType())) return;
                    // The armed icon uses the same three conditions as the switch icons: gateway
                    // online, online flag 1 and value 1.
                    securityDeviceViewHolder.dev_security.setImageResource(baseDevice.getGateway().isOnline() && baseDevice.getOnline() == 1 && baseDevice.getValue() == 1 ? R.mipmap.dev_security_on : R.mipmap.dev_security_off);
                    // The voice icon shows dev_voice_on only when the gateway and the device are
                    // both online and linkage mode is not 1. Linkage mode 1, or either side
                    // offline, shows dev_voice_off. This check uses isOnline(), while the other
                    // lines compare getOnline() with 1.
                    if (baseDevice.getGateway().isOnline()) {
                        if (baseDevice.isOnline()) {
                            if (securityDevice.getLinkageMode() == 1) {
                                securityDeviceViewHolder.dev_voice.setBackgroundResource(R.mipmap.dev_voice_off);
                            } else {
                                securityDeviceViewHolder.dev_voice.setBackgroundResource(R.mipmap.dev_voice_on);
                            }
                        } else {
                            securityDeviceViewHolder.dev_voice.setBackgroundResource(R.mipmap.dev_voice_off);
                        }
                    } else {
                        securityDeviceViewHolder.dev_voice.setBackgroundResource(R.mipmap.dev_voice_off);
                    }

                    // On an online device with a pending alert, a tap opens AlertActivity for the
                    // current family, clears the alert and redraws every row. Without an alert,
                    // the tap flips linkage mode over MQTT, and when the operate result code is 1
                    // it asks the gateway for fresh device info; a failure there is only printed.
                    securityDeviceViewHolder.dev_voice.setOnClickListener(v -> {
                        if (baseDevice.getOnline() == 1) {
                            if (securityDevice.isAlert()) {
                                AlertActivity.start(context, FamilyManager.getCurrentFamily().getId());
                                securityDevice.setAlert(false);
                                // Rebinding every row hides the alert ring at once, because
                                // dev_voice_cir depends on isAlert, which is now false.
                                notifyDataSetChanged();
                            } else {
                                MqttOperate mqttOperate = new MqttOperate("linkage_mode");
                                // For example, current mode 1 sends 0, and any other current value
                                // sends 1.
                                mqttOperate.setOperateValue(securityDevice.getLinkageMode() == 1 ? 0 : 1);
                                if (MqttManager.operate(baseDevice, mqttOperate).getCode() == 1) {
                                    try {
                                        MqttManager.getGatewayDeviceInfo(baseDevice.getGateway().getUuid());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            ToastManager.showToast(R.string.device_offline);
                        }
                    });
                    // The alert ring shows only when the gateway is online, the online flag is 1
                    // and an alert is pending.
                    securityDeviceViewHolder.dev_voice_cir.setVisibility(baseDevice.getGateway().isOnline() && baseDevice.getOnline() == 1 && securityDevice.isAlert() ? View.VISIBLE : View.GONE);

                    // operateState 1 replaces the armed icon with a progress bar and posts a task
                    // that swaps them back after 5000 ms and resets the state to 0. State 2
                    // restores the icon at once and resets the state to 0. Any other state, or an
                    // offline gateway, leaves visibility and state as they are.
                    if (baseDevice.getGateway().isOnline()) {
                        if (baseDevice.getOperateState() == 1) {
                            securityDeviceViewHolder.progressBar.setVisibility(View.VISIBLE);
                            securityDeviceViewHolder.dev_security.setVisibility(View.INVISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                securityDeviceViewHolder.progressBar.setVisibility(View.GONE);
                                securityDeviceViewHolder.dev_security.setVisibility(View.VISIBLE);
                                baseDevice.setOperateState(0);
                            }, 5000);
                        } else if (baseDevice.getOperateState() == 2) {
                            securityDeviceViewHolder.dev_security.setVisibility(View.VISIBLE);
                            securityDeviceViewHolder.progressBar.setVisibility(View.GONE);
                            baseDevice.setOperateState(0);
                        }
                    }

                    // The name, device icon, offline badge and tag are bound after the controls,
                    // and only for rows that passed the dangerous-type guard.
                    securityDeviceViewHolder.dev_name.setText(baseDevice.getName());
                    securityDeviceViewHolder.dev_src.setImageResource(DeviceManager.getDevSrc(baseDevice.getType(), baseDevice.getDevIndex()));
                    securityDeviceViewHolder.dev_offline.setVisibility(baseDevice.getGateway().isOnline() && baseDevice.getOnline() == 1 ? View.GONE : View.VISIBLE);
                    securityDeviceViewHolder.itemView.setTag(position);
                }
                break;
            case IR_DEVICE:
                // IR devices have no online flag read here; the badge follows their IrRemote, and
                // an IR device with no remote always shows offline.
                IrDeviceViewHolder infraredDeviceViewHolder = (IrDeviceViewHolder) viewHolder;
                if (deviceObject instanceof IrDevice) {
                    IrDevice irDevice = (IrDevice) deviceObject;
                    infraredDeviceViewHolder.dev_name.setText(irDevice.getName());
                    infraredDeviceViewHolder.dev_src.setImageResource(IrDeviceManager.getDevSrc(irDevice.getType()));
                    infraredDeviceViewHolder.dev_offline.setVisibility(irDevice.getIrRemote() != null && irDevice.getIrRemote().isOnline() ? View.GONE : View.VISIBLE);
                    infraredDeviceViewHolder.itemView.setTag(position);
                }
                break;
            // WiFi devices use no gateway. Both the badge and the switch icon follow only
            // isOnline, so every online WiFi device shows switch_on.
            case WIFI_DEVICE:
                WifiDeviceViewHolder wifiDeviceViewHolder = (WifiDeviceViewHolder) viewHolder;
                if (deviceObject instanceof WifiDevice) {
                    WifiDevice wifiDevice = (WifiDevice) deviceObject;
                    wifiDeviceViewHolder.dev_name.setText(wifiDevice.getName());
                    wifiDeviceViewHolder.dev_src.setImageResource(WifiDeviceManager.getWifiDevSrc(wifiDevice.getType()));
                    wifiDeviceViewHolder.dev_offline.setVisibility(wifiDevice.isOnline() ? View.GONE : View.VISIBLE);
                    wifiDeviceViewHolder.dev_switch.setImageResource(wifiDevice.isOnline() ? R.mipmap.switch_on : R.mipmap.switch_off);
                    wifiDeviceViewHolder.itemView.setTag(position);
                }
                break;
            // Dangerous sensors get the same voice icon and tap handling as other security
            // devices, but have no armed icon or progress bar. The voice icon and its listener are
            // set only when the type tests dangerous, while the alert ring, name, icon, badge and
            // tag are set in every case.
            case DANGEROUS_SECURITY_DEVICE:
                DangerousDeviceViewHolder dangerousDeviceViewHolder = (DangerousDeviceViewHolder) viewHolder;
                if (deviceObject instanceof BaseDevice) {
                    BaseDevice baseDevice = (BaseDevice) deviceObject;
                    SecurityDevice securityDevice = (SecurityDevice) baseDevice;
                    if (DeviceManager.isDangerousSensor(securityDevice.getType())) {
                        if (baseDevice.getGateway().isOnline()) {
                            if (baseDevice.isOnline()) {
                                if (securityDevice.getLinkageMode() == 1) {
                                    dangerousDeviceViewHolder.dev_voice.setBackgroundResource(R.mipmap.dev_voice_off);
                                } else {
                                    dangerousDeviceViewHolder.dev_voice.setBackgroundResource(R.mipmap.dev_voice_on);
                                }
                            } else {
                                dangerousDeviceViewHolder.dev_voice.setBackgroundResource(R.mipmap.dev_voice_off);
                            }
                        } else {
                            dangerousDeviceViewHolder.dev_voice.setBackgroundResource(R.mipmap.dev_voice_off);
                        }

                        dangerousDeviceViewHolder.dev_voice.setOnClickListener(v -> {
                            if (baseDevice.getOnline() == 1) {
                                if (securityDevice.isAlert()) {
                                    AlertActivity.start(context, FamilyManager.getCurrentFamily().getId());
                                    securityDevice.setAlert(false);
                                    notifyDataSetChanged();
                                } else {
                                    // A danger_btn with no pending alert sends nothing on tap,
                                    // though a pending alert still opens AlertActivity above.
                                    if (securityDevice.getType().equals("danger_btn")) return;
                                    MqttOperate mqttOperate = new MqttOperate("linkage_mode");
                                    mqttOperate.setOperateValue(securityDevice.getLinkageMode() == 1 ? 0 : 1);
                                    if (MqttManager.operate(baseDevice, mqttOperate).getCode() == 1) {
                                        try {
                                            MqttManager.getGatewayDeviceInfo(baseDevice.getGateway().getUuid());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                ToastManager.showToast(R.string.device_offline);
                            }
                        });
                    }
                    dangerousDeviceViewHolder.dev_voice_cir.setVisibility(baseDevice.getGateway().isOnline() && baseDevice.getOnline() == 1 && securityDevice.isAlert() ? View.VISIBLE : View.GONE);
                    dangerousDeviceViewHolder.dev_name.setText(baseDevice.getName());
                    dangerousDeviceViewHolder.dev_src.setImageResource(DeviceManager.getDevSrc(baseDevice.getType(), baseDevice.getDevIndex()));
                    dangerousDeviceViewHolder.dev_offline.setVisibility(baseDevice.getGateway().isOnline() && baseDevice.getOnline() == 1 ? View.GONE : View.VISIBLE);
                    dangerousDeviceViewHolder.itemView.setTag(position);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    /**
     * Rebuilds the list from the room in the same base, IR, WiFi order as the constructor and
     * redraws all rows. The rebinding that follows rewrites each row's position tag to match the
     * new order.
     */
    public void refreshAdapter(Room room) {
        deviceList.clear();
        deviceList.addAll(room.getDevices());
        deviceList.addAll(room.getIrDevices());
        deviceList.addAll(room.getWifiDevices());
        notifyDataSetChanged();
    }

    /**
     * The order of the tests matters: EnergySocket is checked before SecurityDevice, and among
     * security devices the dangerous test wins. For example, a SecurityDevice whose type
     * DeviceManager calls dangerous gives 6, and any other gives 3. An entry of no known class
     * gives BASE_DEVICE, and its bind branch then fills nothing because the entry is not a
     * BaseDevice.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = deviceList.get(position);
        if (object instanceof BaseDevice) {
            BaseDevice baseDevice = (BaseDevice) object;
            if (baseDevice instanceof EnergySocket) {
                return ENERGY_SOCKET;
            } else if (baseDevice instanceof SecurityDevice) {
                String type = ((SecurityDevice) baseDevice).getType();
                if (DeviceManager.isDangerousSensor(type)) return DANGEROUS_SECURITY_DEVICE;

                return SECURITY_DEVICE;
            } else {
                return BASE_DEVICE;
            }
        } else if (object instanceof IrDevice) {
            return IR_DEVICE;
        } else if (object instanceof WifiDevice) {
            return WIFI_DEVICE;
        } else {
            return BASE_DEVICE;
        }
    }

    /**
     * Each holder looks up its row's views once, when it is created. The row click reads the
     * position from the tag set by onBindViewHolder, not from RecyclerView's own position, and
     * passes the entry at that index with the position to the item listener.
     */
    class BaseDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView dev_name;
        private ImageView dev_src;
        private ImageView dev_switch;
        private ImageView dev_offline;

        BaseDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            dev_name = itemView.findViewById(R.id.dev_name);
            dev_src = itemView.findViewById(R.id.dev_src);
            dev_switch = itemView.findViewById(R.id.dev_switch);
            dev_offline = itemView.findViewById(R.id.dev_offline);
            itemView.setOnClickListener(v -> {
                int pos = (Integer) itemView.getTag();
                onDeviceItemClickListener.onItemClick(deviceList.get(pos), pos);
            });
        }
    }

    /**
     * Uses the same row click route as BaseDeviceViewHolder. Taps on energy_info go to the
     * listener that onBindViewHolder attaches to that icon.
     */
    class EnergySocketViewHolder extends RecyclerView.ViewHolder {
        private TextView dev_name;
        private ImageView dev_src;
        private ImageView dev_switch;
        private ImageView dev_offline;
        private ImageView energy_info;

        EnergySocketViewHolder(@NonNull View itemView) {
            super(itemView);
            dev_name = itemView.findViewById(R.id.dev_name);
            dev_src = itemView.findViewById(R.id.dev_src);
            dev_switch = itemView.findViewById(R.id.dev_switch);
            dev_offline = itemView.findViewById(R.id.dev_offline);
            energy_info = itemView.findViewById(R.id.energy_info);
            itemView.setOnClickListener(v -> {
                int pos = (Integer) itemView.getTag();
                onDeviceItemClickListener.onItemClick(deviceList.get(pos), pos);
            });
        }
    }

    /**
     * progressBar and dev_security swap visibility while an operation is pending, driven by
     * operateState in onBindViewHolder. dev_voice has its own listener, set in onBindViewHolder.
     */
    class SecurityDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView dev_name;
        private ImageView dev_src;
        private ImageView dev_security;
        private ImageView dev_offline;
        private ImageView dev_voice;
        private ImageView dev_voice_cir;
        private ProgressBar progressBar;

        SecurityDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            dev_name = itemView.findViewById(R.id.dev_name);
            dev_src = itemView.findViewById(R.id.dev_src);
            dev_security = itemView.findViewById(R.id.dev_security);
            dev_offline = itemView.findViewById(R.id.dev_offline);
            dev_voice = itemView.findViewById(R.id.dev_voice);
            dev_voice_cir = itemView.findViewById(R.id.dev_voice_cir);
            progressBar = itemView.findViewById(R.id.progressBar);

            itemView.setOnClickListener(v -> {
                int pos = (Integer) itemView.getTag();
                onDeviceItemClickListener.onItemClick(deviceList.get(pos), pos);
            });
        }

    }

    /**
     * Has no switch view; this row shows only the name, icon and offline badge.
     */
    class IrDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView dev_name;
        private ImageView dev_src;
        private ImageView dev_offline;

        IrDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            dev_name = itemView.findViewById(R.id.dev_name);
            dev_src = itemView.findViewById(R.id.dev_src);
            dev_offline = itemView.findViewById(R.id.dev_offline);
            itemView.setOnClickListener(v -> {
                int pos = (Integer) itemView.getTag();
                onDeviceItemClickListener.onItemClick(deviceList.get(pos), pos);
            });
        }
    }

    class WifiDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView dev_name;
        private ImageView dev_src;
        private ImageView dev_switch;
        private ImageView dev_offline;

        WifiDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            dev_name = itemView.findViewById(R.id.dev_name);
            dev_src = itemView.findViewById(R.id.dev_src);
            dev_switch = itemView.findViewById(R.id.dev_switch);
            dev_offline = itemView.findViewById(R.id.dev_offline);
            itemView.setOnClickListener(v -> {
                int pos = (Integer) itemView.getTag();
                onDeviceItemClickListener.onItemClick(deviceList.get(pos), pos);
            });
        }
    }

    /**
     * Like SecurityDeviceViewHolder, but without the armed icon or the progress bar.
     */
    class DangerousDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView dev_name;
        private ImageView dev_src;
        private ImageView dev_voice;
        private ImageView dev_offline;
        private ImageView dev_voice_cir;

        DangerousDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            dev_name = itemView.findViewById(R.id.dev_name);
            dev_src = itemView.findViewById(R.id.dev_src);
            dev_voice = itemView.findViewById(R.id.dev_voice);
            dev_offline = itemView.findViewById(R.id.dev_offline);
            dev_voice_cir = itemView.findViewById(R.id.dev_voice_cir);
            itemView.setOnClickListener(v -> {
                int pos = (Integer) itemView.getTag();
                onDeviceItemClickListener.onItemClick(deviceList.get(pos), pos);
            });
        }
    }
}
