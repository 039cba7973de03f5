/*
 * Shows the devices picked for a scene as one scrolling list in two sections. Adapter positions
 * run through deviceList first, where each Gateway header is followed by its DeviceOperate rows,
 * and then through irDevices, where each IrRemote header is followed by its IrDeviceOperate rows,
 * offset by deviceList.size(). setData brings both lists in line with a new selection: it removes
 * rows whose device is gone, drops headers left with no rows, and adds rows with a default action
 * for new devices. Switch changes are written back into the operate objects, which getDeviceList
 * and getIrDevices return. Subclasses handle the edit request through requestEditCode.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteOperatorManager;
import com.fenrevia.puleysmart.greendao.DaoHelper;
import com.fenrevia.puleysmart.greendao.mode.AirDataInfo;
import com.fenrevia.puleysmart.greendao.mode.IrDataInfo;
import com.fenrevia.puleysmart.model.AirIndexModel;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.IrRemote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class SceneDeviceAdapter extends RecyclerView.Adapter {

    /**
     * Mixed list of Gateway headers and DeviceOperate rows; addDevice puts each row just after its
     * gateway's header.
     */
    private List<Object> deviceList;
    /**
     * Mixed list of IrRemote headers and IrDeviceOperate rows, grouped the same way by
     * addIrDevice.
     */
    private List<Object> irDevices;
    private Context context;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the header types share one layout and the row types share another.
     */
    private final int TYPE_GATEWAY = 0;
    private final int TYPE_DEVICE_OPERATE = 1;
    private final int TYPE_IR_REMOTE = 2;
    private final int TYPE_IR_DEVICE_OPERATE = 3;

    /**
     * The lists are kept by reference, not copied, so later inserts and removals here also change
     * the caller's lists. A null list is taken as a new empty one.
     */
    public SceneDeviceAdapter(List deviceList, List irDevices, Context context) {
        this.context = context;
        this.deviceList = deviceList == null ? new ArrayList<>() : deviceList;
        this.irDevices = irDevices == null ? new ArrayList<>() : irDevices;
    }

    /**
     * Returns a new list holding only the DeviceOperate rows, in display order, with the headers
     * left out; the operate objects themselves are shared with the adapter.
     */
    public List<DeviceOperate> getDeviceList() {
        List<DeviceOperate> list = new ArrayList<>();
        for (Object obj : deviceList) {
            if (obj instanceof DeviceOperate) {
                list.add((DeviceOperate) obj);
            }
        }
        return list;
    }

    public List<IrDeviceOperate> getIrDevices() {
        List<IrDeviceOperate> list = new ArrayList<>();
        for (Object obj : irDevices) {
            if (obj instanceof IrDeviceOperate) {
                list.add((IrDeviceOperate) obj);
            }
        }
        return list;
    }

    /**
     * Matches by object identity, so an equal but separate BaseDevice instance counts as absent.
     */
    private boolean deviceContains(BaseDevice baseDevice) {
        for (Object obj : deviceList) {
            if (obj instanceof DeviceOperate) {
                DeviceOperate operate = (DeviceOperate) obj;
                if (operate.getDevice() == baseDevice) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inserts the row directly after the first header that is the same Gateway object, so a newer
     * row comes before older rows of that gateway. If no such header exists, the gateway header
     * and the row are both appended at the end.
     */
    private void addDevice(DeviceOperate operate) {
        for (int i = 0; i < deviceList.size(); i++) {
            Object object = deviceList.get(i);
            if (object instanceof Gateway) {
                Gateway gateway = (Gateway) object;
                if (gateway == operate.getDevice().getGateway()) {
                    deviceList.add(i + 1, operate);
                    return;
                }
            }
        }
        deviceList.add(operate.getDevice().getGateway());
        deviceList.add(operate);
    }

    /**
     * Unlike deviceContains, this matches by IR device id rather than by object identity.
     */
    private boolean irContains(IrDevice irDevice) {
        for (Object obj : irDevices) {
            if (obj instanceof IrDeviceOperate) {
                IrDeviceOperate operate = (IrDeviceOperate) obj;
                if (operate.getIrDevice().getId() == irDevice.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for the header by operate.getIrRemote() but appends
     * operate.getIrDevice().getIrRemote() when none is found.
     */
    private void addIrDevice(IrDeviceOperate operate) {
        for (int i = 0; i < irDevices.size(); i++) {
            Object object = irDevices.get(i);
            if (object instanceof IrRemote) {
                IrRemote remote = (IrRemote) object;
                if (remote == operate.getIrRemote()) {
                    irDevices.add(i + 1, operate);
                    return;
                }
            }
        }
        irDevices.add(operate.getIrDevice().getIrRemote());
        irDevices.add(operate);
    }

    /**
     * Removal runs before addition, so surviving rows keep their current operate state and only
     * new devices get default rows; the single notifyDataSetChanged then redraws every position.
     */
    public void setData(List<BaseDevice> baseDeviceList, List<IrDevice> irDeviceList) {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        if (irDevices == null) {
            irDevices = new ArrayList<>();
        }
        keepAndRemoveData(baseDeviceList, irDeviceList);
        addData(baseDeviceList, irDeviceList);
        notifyDataSetChanged();
    }

    /**
     * Walks each list with a manually adjusted index because rows and headers are removed in
     * place. For example, with [G1, D1, G2, D2] and D1 no longer selected: D1 is removed at i=1, i
     * steps back to 0, and G1 is removed because it is now followed by G2. i becomes -1, so the
     * loop's i++ resumes at 0 on G2.
     */
    private void keepAndRemoveData(List<BaseDevice> baseDeviceList, List<IrDevice> irDeviceList) {
        for (int i = 0; i < deviceList.size(); i++) {
            Object obj = deviceList.get(i);
            if (obj instanceof DeviceOperate) {
                DeviceOperate operate = (DeviceOperate) obj;
                boolean isContains = false;
                for (BaseDevice device : baseDeviceList) {
                    // Compares by identity and keeps scanning after a match; any one match keeps
                    // the row.
                    if (operate.getDevice() == device) {
                        isContains = true;
                    }
                }
                if (!isContains) {
                    deviceList.remove(operate);
                    // Steps back to the row before the removed one, which is the header when the
                    // removed row was the last one in its group.
                    if (i > 0) {
                        i--;
                    }
                    // A removed header shifts everything left by one more, so the index drops
                    // again.
                    if (deleteDeviceTitle(i)) {
                        i--;
                    }
                }
            }
        }
        for (int i = 0; i < irDevices.size(); i++) {
            Object obj = irDevices.get(i);
            if (obj instanceof IrDeviceOperate) {
                IrDeviceOperate operate = (IrDeviceOperate) obj;
                boolean isContains = false;
                for (IrDevice irDevice : irDeviceList) {
                    // Matches by identity here as well, while addData uses irContains, which
                    // matches by id.
                    if (operate.getIrDevice() == irDevice) {
                        isContains = true;
                    }
                }
                if (!isContains) {
                    irDevices.remove(operate);
                    if (i > 0) {
                        i--;
                    }
                    if (deleteIrTitle(i)) {
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Removes the Gateway header at i when it no longer heads any rows: it is either the last row
     * of the whole adapter or is followed by another Gateway header or by the first IrRemote
     * header. Returns whether it was removed, so callers can adjust their index. A non-header at i
     * is left alone.
     */
    private boolean deleteDeviceTitle(int i) {
        Object object = deviceList.get(i);
        boolean isDelete = false;
        if (object instanceof Gateway) {
            int index = i + 1;
            // getItemCount spans both lists, so the row after the last gateway group may be the
            // first IR header.
            if (index < getItemCount()) {
                Object nextRow;
                if (index < deviceList.size()) {
                    nextRow = deviceList.get(index);
                } else {
                    nextRow = irDevices.get(index - deviceList.size());
                }
                if (nextRow instanceof Gateway || nextRow instanceof IrRemote) {
                    isDelete = true;
                }
            } else {
                isDelete = true;
            }
        }
        if (isDelete) {
            deviceList.remove(object);
        }
        return isDelete;
    }

    /**
     * Same rule for IR headers, checked only within irDevices, since IR rows always come last.
     */
    private boolean deleteIrTitle(int i) {
        Object object = irDevices.get(i);
        boolean isDelete = false;
        if (object instanceof IrRemote) {
            int index = i + 1;
            if (index < irDevices.size()) {
                if ((irDevices.get(index) instanceof IrRemote)) {
                    isDelete = true;
                }
            } else {
                isDelete = true;
            }
        }
        if (isDelete) {
            irDevices.remove(object);
        }
        return isDelete;
    }

    /**
     * New plain devices get an operate with action 0. New IR devices get a row only if a stored
     * code is found for their default action; otherwise no row is added for them.
     */
    private void addData(List<BaseDevice> baseDeviceList, List<IrDevice> irDeviceList) {
        for (int i = 0; i < baseDeviceList.size(); i++) {
            BaseDevice device = baseDeviceList.get(i);
            if (!deviceContains(device)) {
                addDevice(new DeviceOperate(device, 0));
            }
        }
        for (int i = 0; i < irDeviceList.size(); i++) {
            IrDevice irDevice = irDeviceList.get(i);
            if (!irContains(irDevice)) {
                IrDeviceOperate operate = null;
                // Type 1 is the air-conditioner case. Only the power field of the index model is
                // set, and the index derived from it selects the stored air code.
                if (irDevice.getType() == 1) {
                    AirIndexModel model = new AirIndexModel();
                    model.setC_onoff(0);
                    int index = IrRemoteOperatorManager.getAirIndex(model, irDevice);
                    AirDataInfo airDataInfo = DaoHelper.getHelper().queryAir(context, irDevice.getId() + "", irDevice.getModelId(), index + "");
                    if (airDataInfo != null) {
                        String code = airDataInfo.getCode();
                        if (!TextUtils.isEmpty(code)) {
                            operate = new IrDeviceOperate(irDevice, code, IrDeviceManager.getIrDesc(model));
                        }
                    }
                } else {
                    // Other IR types look up the stored key for the fixed key name and store its
                    // key value as the code, with "power" as the description.
                    IrDataInfo irDataInfo = DaoHelper.getHelper().queryIr(context, irDevice.getId() + "", irDevice.getModelId(), "\u7535\u6e90");
                    if (irDataInfo != null) {
                        String key = irDataInfo.getKeyvalue();
                        if (!TextUtils.isEmpty(key)) {
                            operate = new IrDeviceOperate(irDevice, key, "power");
                        }
                    }
                }
                if (operate != null) {
                    addIrDevice(operate);
                }
            }
        }
    }

    /**
     * Adds already-configured operates without the containment checks that addData makes.
     */
    public void setCompletedData(List<DeviceOperate> deviceOperateList, List<IrDeviceOperate> irDeviceOperateList) {
        for (DeviceOperate operate : deviceOperateList) {
            addDevice(operate);
        }
        for (IrDeviceOperate operate : irDeviceOperateList) {
            addIrDevice(operate);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GATEWAY:
            case TYPE_IR_REMOTE:
                return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.manage_base_title_item, parent, false));
            case TYPE_DEVICE_OPERATE:
            case TYPE_IR_DEVICE_OPERATE:
                return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_scene_device, parent, false));
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Header rows count as items, so this is larger than the number of devices whenever any
        // group exists.
        return deviceList.size() + irDevices.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < deviceList.size()) {
            if (deviceList.get(position) instanceof Gateway) {
                return TYPE_GATEWAY;
            } else {
                return TYPE_DEVICE_OPERATE;
            }
        } else if (position < deviceList.size() + irDevices.size()) {
            if (irDevices.get(position - deviceList.size()) instanceof IrRemote) {
                return TYPE_IR_REMOTE;
            } else {
                return TYPE_IR_DEVICE_OPERATE;
            }
        }
        return TYPE_GATEWAY;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_DEVICE_OPERATE:
            case TYPE_IR_DEVICE_OPERATE:
                ViewHolder viewHolder = (ViewHolder) holder;
                // Clears any listener left by a recycled holder before setChecked, so the old
                // lambda does not write into another row's operate.
                viewHolder.swDevice.setOnCheckedChangeListener(null);
                viewHolder.swDevice.setVisibility(View.VISIBLE);
                if (position < deviceList.size()) {
                    DeviceOperate operate = (DeviceOperate) deviceList.get(position);
                    viewHolder.ivDevice.setImageResource(DeviceManager.getDevSrc(operate.getDevice().getType(), operate.getDevice().getDevIndex()));
                    // A null name is shown as a device that no longer exists: the switch is hidden
                    // and the offline icon is shown.
                    if (operate.getDevice().getName() == null) {
                        viewHolder.swDevice.setVisibility(View.INVISIBLE);
                        viewHolder.tvDeviceName.setText(R.string.device_not_exist);
                        viewHolder.tvDeviceRoom.setText("");
                        viewHolder.ivOffline.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.swDevice.setOnCheckedChangeListener(null);
                        viewHolder.swDevice.setChecked(operate.getOperate() == 1);
                        viewHolder.swDevice.setOnCheckedChangeListener((compoundButton, isOpen) -> {
                            // The toggle stores 1 for on and 0 for off in the shared operate,
                            // which getDeviceList later returns.
                            operate.setOperate(isOpen ? 1 : 0);
                        });
                        viewHolder.tvDeviceName.setText(operate.getDevice().getName());
                        viewHolder.tvDeviceRoom.setText(operate.getDevice().getRoom().getName());
                        viewHolder.ivOffline.setVisibility(operate.getDevice().isOnline() ? View.INVISIBLE : View.VISIBLE);
                    }
                    viewHolder.tvMore.setVisibility(View.GONE);
                    viewHolder.layoutParam.setVisibility(View.GONE);
                } else if (position < getItemCount()) {
                    IrDeviceOperate operate = (IrDeviceOperate) irDevices.get(position - deviceList.size());
                    viewHolder.ivDevice.setImageResource(IrDeviceManager.getDevSrc(operate.getIrDevice().getType()));
                    if (operate.getIrDevice().getName() == null) {
                        viewHolder.swDevice.setVisibility(View.GONE);
                        viewHolder.tvDeviceName.setText(R.string.device_not_exist);
                        viewHolder.tvDeviceRoom.setText("");
                        viewHolder.ivOffline.setVisibility(View.VISIBLE);
                        viewHolder.tvMore.setVisibility(View.GONE);
                        viewHolder.layoutParam.setVisibility(View.GONE);
                    } else {
                        viewHolder.ivOffline.setVisibility(operate.getIrDevice().getIrRemote().isOnline() ? View.INVISIBLE : View.VISIBLE);
                        viewHolder.tvDeviceName.setText(operate.getIrDevice().getName());
                        viewHolder.tvDeviceRoom.setText(operate.getIrDevice().getRoom().getName());
                        viewHolder.swDevice.setOnCheckedChangeListener(null);
                        if (operate.getIrDevice().getType() == 1) {
                            try {
                                // Defaults are used when the operate has no description: power 1,
                                // mode 0 and 16 degrees.
                                int onOff = 1;
                                int mode = 0;
                                int degree = 16;
                                int temp = 0;
                                if (!TextUtils.isEmpty(operate.getIrDesc())) {
                                    JSONObject jsonObject = new JSONObject(operate.getIrDesc());
                                    onOff = jsonObject.optInt("power", 1);
                                    mode = jsonObject.optInt("mode", 0);
                                    degree = jsonObject.optInt("temp", 16);
                                    // Temperature is kept as an offset from 16 for the index
                                    // model; for example, 26 degrees gives 10.
                                    temp = degree - 16;
                                }
                                // a power value of 0 means the air conditioner is on
                                if (onOff == 0) {
                                    viewHolder.swDevice.setChecked(true);
                                    viewHolder.tvMore.setVisibility(View.VISIBLE);
                                    viewHolder.layoutParam.setVisibility(View.VISIBLE);
                                    viewHolder.tvMode.setText(IrDeviceManager.getAirConditionModeResId(mode));
                                    viewHolder.tvDegree.setText(degree + "℃");
                                } else {
                                    viewHolder.swDevice.setChecked(false);
                                    viewHolder.tvMore.setVisibility(View.GONE);
                                    viewHolder.layoutParam.setVisibility(View.GONE);
                                }
                                // Mode and temperature are captured at bind time; the toggle
                                // changes only the power value and keeps them.
                                int finalMode = mode;
                                int finalTemp = temp;
                                viewHolder.swDevice.setOnCheckedChangeListener((compoundButton, isOpen) -> {
                                    // Following the power convention above, turning the switch on
                                    // stores 0 and turning it off stores 1.
                                    int finalOnOff = 0;
                                    if (isOpen) {
                                        viewHolder.tvMore.setVisibility(View.VISIBLE);
                                        viewHolder.layoutParam.setVisibility(View.VISIBLE);
                                    } else {
                                        finalOnOff = 1;
                                        viewHolder.tvMore.setVisibility(View.GONE);
                                        viewHolder.layoutParam.setVisibility(View.GONE);
                                    }
                                    AirIndexModel indexModel = new AirIndexModel();
                                    indexModel.setC_onoff(finalOnOff);
                                    indexModel.setC_mode(finalMode);
                                    indexModel.setC_temp(finalTemp);
                                    // Recomputes the index and replaces the code only when a
                                    // non-empty stored code exists for it; the description is
                                    // updated in every case, even if the code stays the same.
                                    operate.setIndex(IrRemoteOperatorManager.getAirIndex(indexModel, operate.getIrDevice()));
                                    AirDataInfo airDataInfo = DaoHelper.getHelper().queryAir(context, operate.getIrDevice().getId() + "",
                                            operate.getIrDevice().getModelId(), operate.getIndex() + "");
                                    if (airDataInfo != null) {
                                        String code = airDataInfo.getCode();
                                        if (!TextUtils.isEmpty(code)) {
                                            operate.setCode(code);
                                        }
                                    }
                                    operate.setIrDesc(IrDeviceManager.getIrDesc(indexModel));
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For non-air IR devices the switch is checked only when the
                            // description is null, and toggling it only hides views without
                            // changing the operate.
                            viewHolder.swDevice.setChecked(operate.getIrDesc() == null);
                            viewHolder.swDevice.setOnCheckedChangeListener((compoundButton, isOpen) -> {
                                if (!isOpen) {
                                    viewHolder.tvMore.setVisibility(View.GONE);
                                    viewHolder.layoutParam.setVisibility(View.GONE);
                                }
                            });
                            viewHolder.layoutParam.setVisibility(View.GONE);
                            viewHolder.tvMore.setVisibility(View.GONE);
                        }
                    }
                }
                // The position tag is read by the tvMore and btnDelete click listeners; only
                // operate rows set it.
                viewHolder.itemView.setTag(position);
                break;
            case TYPE_GATEWAY:
            case TYPE_IR_REMOTE:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                int online = 0;
                if (position < deviceList.size()) {
                    Gateway gateway = (Gateway) deviceList.get(position);
                    titleViewHolder.letter_name.setText(gateway.getName());
                    online = gateway.getOnline();
                } else if (position < getItemCount()) {
                    IrRemote irRemote = (IrRemote) irDevices.get(position - deviceList.size());
                    titleViewHolder.letter_name.setText(irRemote.getName());
                    online = irRemote.getOnline();
                }
                titleViewHolder.tvOnline.setVisibility(View.VISIBLE);
                // Only an online value of 1 counts as online; any other value is shown as offline
                // in red.
                if (online == 1) {
                    titleViewHolder.tvOnline.setText(R.string.online);
                    titleViewHolder.tvOnline.setTextColor(context.getResources().getColor(R.color.green));
                } else {
                    titleViewHolder.tvOnline.setText(R.string.offline);
                    titleViewHolder.tvOnline.setTextColor(context.getResources().getColor(R.color.delete_red));
                }
                break;
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivDevice;
        TextView tvDeviceRoom;
        TextView tvDeviceName;
        Switch swDevice;
        TextView tvMore;
        ImageView ivOffline;

        ConstraintLayout layoutParam;
        TextView tvMode;
        TextView tvDegree;
        Button btnDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivDevice = itemView.findViewById(R.id.ivDevice);
            tvDeviceRoom = itemView.findViewById(R.id.tvDeviceRoom);
            tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
            swDevice = itemView.findViewById(R.id.swDevice);
            tvMore = itemView.findViewById(R.id.tvMore);
            ivOffline = itemView.findViewById(R.id.ivOffline);
            // Casts the tagged row to an IR operate. tvMore is made visible only on
            // air-conditioner rows that are switched on.
            tvMore.setOnClickListener((view) -> {
                int position = (int) itemView.getTag();
                if (position < getItemCount()) {
                    IrDeviceOperate operate = (IrDeviceOperate) irDevices.get(position - deviceList.size());
                    requestEditCode(operate);
                }
            });
            layoutParam = itemView.findViewById(R.id.layoutParam);
            tvMode = itemView.findViewById(R.id.tvMode);
            tvDegree = itemView.findViewById(R.id.tvDegree);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            // Clears the device's select flag, removes its row, then steps back to the previous
            // row so deleteDeviceTitle can drop a header left without rows. A full refresh follows
            // because every later position shifts.
            btnDelete.setOnClickListener((view) -> {
                int position = (int) itemView.getTag();
                if (position < deviceList.size()) {
                    ((DeviceOperate) deviceList.get(position)).getDevice().setSelect(false);
                    deviceList.remove(position);
                    if (position > 0) {
                        position--;
                    }
                    deleteDeviceTitle(position);
                    notifyDataSetChanged();
                } else if (position < getItemCount()) {
                    // Converts the adapter position to an irDevices index before removing
                    // anything.
                    position = position - deviceList.size();
                    ((IrDeviceOperate) irDevices.get(position)).getIrDevice().setSelect(false);
                    irDevices.remove(position);
                    if (position > 0) {
                        position--;
                    }
                    deleteIrTitle(position);
                    notifyDataSetChanged();
                }
            });
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView letter_name, tvOnline;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            letter_name = itemView.findViewById(R.id.letter_name);
            tvOnline = itemView.findViewById(R.id.tvOnline);
        }
    }

    /**
     * Called when the edit text of an IR row is tapped, with that row's operate.
     */
    public abstract void requestEditCode(IrDeviceOperate operate);

    /**
     * The position offset cancels out, so this walks getIrDevices() in order and returns the first
     * operate whose IR device id equals irId, or null if none matches.
     */
    public IrDeviceOperate getIrDeviceOperate(int irId) {
        for (int i = getDeviceList().size(); i < getDeviceList().size() + getIrDevices().size(); i++) {
            IrDeviceOperate operate = getIrDevices().get(i - getDeviceList().size());
            if (operate.getIrDevice().getId() == irId) {
                return operate;
            }
        }
        return null;
    }

    /**
     * Calls clearSelect on both managers, then sets select true on the device behind every operate
     * row still in either list.
     */
    public void selectData() {
        GatewayManager.clearSelect();
        IrRemoteManager.clearSelect();
        for (Object object : deviceList) {
            if (object instanceof DeviceOperate) {
                ((DeviceOperate) object).getDevice().setSelect(true);
            }
        }
        for (Object object : irDevices) {
            if (object instanceof IrDeviceOperate) {
                ((IrDeviceOperate) object).getIrDevice().setSelect(true);
            }
        }
    }

}
