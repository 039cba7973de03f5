/*
 * Drives the home screen. On creation it loads the current user's family, then that family's
 * rooms. The room result starts separate loads of gateways (followed by Wi-Fi devices), IR remotes
 * and cameras; each fills shared static managers and then asks the device pager adapter to redraw.
 * The horizontal room strip and the device ViewPager stay in step through each Room's current flag
 * and RoomManager's current room. EventBus messages handled on the main thread re-run parts of
 * this chain when other screens change data, and the fragment also handles device taps, the add
 * menu with QR scanning, family switching and a floating camera overlay bound through
 * CameraOverlayService.
 */
package com.fenrevia.puleysmart.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.AddGatewayActivity;
import com.fenrevia.puleysmart.activity.AddHxCameraNetActivity;
import com.fenrevia.puleysmart.activity.AddHxCameraWaveOneActivity;
import com.fenrevia.puleysmart.activity.AddIrDeviceOneActivity;
import com.fenrevia.puleysmart.activity.AddRemoteActivity;
import com.fenrevia.puleysmart.activity.AirConditionActivity;
import com.fenrevia.puleysmart.activity.AlertActivity;
import com.fenrevia.puleysmart.activity.CurtainActivity;
import com.fenrevia.puleysmart.activity.EnergySocketActivity;
import com.fenrevia.puleysmart.activity.FamilyManageActivity;
import com.fenrevia.puleysmart.activity.FanActivity;
import com.fenrevia.puleysmart.activity.GatewayNetworkingActivity;
import com.fenrevia.puleysmart.activity.IrDeviceCustomActivity;
import com.fenrevia.puleysmart.activity.MainActivity;
import com.fenrevia.puleysmart.activity.ProjectorActivity;
import com.fenrevia.puleysmart.activity.ScanGatewayActivity;
import com.fenrevia.puleysmart.activity.ScanResultActivity;
import com.fenrevia.puleysmart.activity.SetLockPasswordActivity;
import com.fenrevia.puleysmart.activity.TvActivity;
import com.fenrevia.puleysmart.activity.TvBoxActivity;
import com.fenrevia.puleysmart.activity.ZxingActivity;
import com.fenrevia.puleysmart.adapter.ChooseCameraAdapter;
import com.fenrevia.puleysmart.adapter.DeviceViewpagerAdapter;
import com.fenrevia.puleysmart.adapter.MainFamilyAdapter;
import com.fenrevia.puleysmart.adapter.RoomAdapter;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.LogUtil;
import com.fenrevia.puleysmart.biz.OnItemClickListener;
import com.fenrevia.puleysmart.biz.OnPermissionListener;
import com.fenrevia.puleysmart.biz.OnViewPagerItemClickListener;
import com.fenrevia.puleysmart.biz.OperateResult;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.biz.manager.CameraManager;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.HomeRefreshManager;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.LinkageManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.biz.manager.TimerManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.biz.manager.VibrateManager;
import com.fenrevia.puleysmart.biz.manager.WifiDeviceManager;
import com.fenrevia.puleysmart.greendao.DaoHelper;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.Camera;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.HxCamera;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.MenuItemModel;
import com.fenrevia.puleysmart.model.MqttOperate;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.SecurityDevice;
import com.fenrevia.puleysmart.model.WifiDevice;
import com.fenrevia.puleysmart.service.CameraOverlayService;
import com.fenrevia.puleysmart.widget.CameraLayout;
import com.fenrevia.puleysmart.widget.HxLayout;
import com.fenrevia.puleysmart.widget.MAlertDialog;
import com.fenrevia.puleysmart.widget.TopRightMenu;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens to its own widgets: page changes of the device pager, clicks on the family title, add
 * button and camera button, and item picks in the drop-down add menu.
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, TopRightMenu.OnMenuItemModelClickListener {
    /**
     * Replaced by a new instance in changeFamily, so code must read this field again after a
     * family switch rather than keep an older reference.
     */
    private DeviceViewpagerAdapter deviceViewpagerAdapter;
    private RecyclerView recyclerView;
    private ViewPager device_viewpager;
    /**
     * Like the pager adapter, this is replaced in changeFamily and its click listener is attached
     * again there.
     */
    private RoomAdapter adapter;
    private TextView main_family_tv;
    private ConstraintLayout main_add_cl;
    /**
     * Horizontal layout manager of the room strip; setItemToCenter asks it for item views, and
     * changeFamily puts it back on the strip with the new adapter.
     */
    private LinearLayoutManager manager;
    private TextView camera_number;
    private ConstraintLayout main_camera_cl;
    private SmartRefreshLayout refreshLayout;
    /**
     * Non-null while bound to CameraOverlayService; startOverlay releases an earlier connection
     * before binding again, and FINISH_CAMERA and onDestroy unbind it.
     */
    private ServiceConnection serviceConnection;
    /**
     * Assigned inside onServiceConnected, so it stays null until the first overlay binding has
     * connected.
     */
    public CameraLayout cameraLayout;
    /**
     * Screen width in pixels, read once in getScreen; setItemToCenter uses half of it as the
     * horizontal centre target.
     */
    private int widthPixels;
    /**
     * When true, getRemote skips the local database copy and downloads remotes; resolveRemote sets
     * it back to false once a remote list has been applied.
     */
    private boolean isRefresh = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.printTime("timePl","HomeFragment onCreateView start");
        // The view is inflated without attaching it to the container, and getView() only returns
        // it after this method, which is why lookups happen in onActivityCreated.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.printTime("timePl","HomeFragment onActivityCreated start");
        setNeedRegisterEventBus(true);
        // Order matters: initData uses the views found by initView, and initListener attaches
        // listeners to the adapters that initData creates.
        initView();
        initData();
        initListener();
    }

    public void initView() {
        // Each lookup depends on getView(), which is non-null only after onCreateView has returned
        // a view.
        recyclerView = getView().findViewById(R.id.recyclerView);
        device_viewpager = getView().findViewById(R.id.device_viewpager);
        main_family_tv = getView().findViewById(R.id.main_family_tv);
        main_camera_cl = getView().findViewById(R.id.main_camera_cl);
        camera_number = getView().findViewById(R.id.camera_number);
        main_add_cl = getView().findViewById(R.id.main_add_cl);
        refreshLayout = getView().findViewById(R.id.refreshLayout);
    }

    public void initData() {
        // The screen width must be known before any room chip is centred.
        getScreen();
        // Empties the shared HomeRefreshManager list each time the screen is set up, so entries
        // from an earlier setup do not remain.
        HomeRefreshManager.getRefreshes().clear();
        manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapter = new RoomAdapter(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        deviceViewpagerAdapter = new DeviceViewpagerAdapter(getContext());
        device_viewpager.setAdapter(deviceViewpagerAdapter);
        // Starts the full load chain; true means rooms, and through them gateways, remotes and
        // cameras, are fetched after the family.
        getFamily(true);
    }

    public void initListener() {
        device_viewpager.addOnPageChangeListener(this);
        adapter.setItemClickListener(new RoomItemClickListener());
        deviceViewpagerAdapter.setOnViewPagerItemClickListener(new OnItemViewPagerClickListener());
        main_family_tv.setOnClickListener(this);
        main_add_cl.setOnClickListener(this);
        main_camera_cl.setOnClickListener(this);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Set before getFamily so the getRemote call reached through getRoom downloads
                // remotes instead of reading the database copy.
                isRefresh = true;
                getFamily(true);
                // The pull-to-refresh header is closed at once, not when the requests return; the
                // indicator from showLoading covers the rest of the load.
                refreshLayout.finishRefresh(true);
            }
        });
    }

    /**
     * With needGetRoom false (used after a family rename) only the title and add button are
     * updated and loading is hidden at once; with true the chain continues into getRoom, leaving
     * hideLoading to getGateway or to a failure callback.
     */
    public void getFamily(final boolean needGetRoom) {
        showLoading();
        NetManager.getFamily(UserManager.getCurrentUserId() + "", new BaseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Fills FamilyManager, including the current family read on the next line; a
                    // JSONException from parsing is caught below and only ends loading.
                    FamilyManager.resolveGetFamilyResult(jsonObject);
                    main_family_tv.setText(FamilyManager.getCurrentFamily().getName());
                    // This path only shows the add button; hiding it for non-masters happens in
                    // showChangeFamilyDialog.
                    if (FamilyManager.isMaster()) {
                        main_add_cl.setVisibility(View.VISIBLE);
                    }
                    if (needGetRoom) {
                        getRoom();
                    } else {
                        hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                }

            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                super.onFail(call, response);
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }
        });
    }

    /**
     * Reads the current family's id, so FamilyManager must already hold a current family, set by
     * getFamily or changeFamily.
     */
    public void getRoom() {
        NetManager.getRoom(FamilyManager.getCurrentFamily().getId() + "", new BaseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                RoomManager.resolveGetRoomResult(jsonObject);
                // The room strip and pager are rebuilt from RoomManager before any device list
                // arrives; the later requests fill in devices through setData(false).
                adapter.setData();
                deviceViewpagerAdapter.setData(true);
                // The three follow-up requests run at the same time and finish in any order, each
                // redrawing the pager itself; only getGateway's callbacks hide the loading
                // indicator.
                getGateway();
                getRemote();
                getCamera();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                super.onFail(call, response);
                hideLoading();
            }
        });
    }


    public void getGateway() {
        NetManager.getGateway(FamilyManager.getCurrentFamily().getId() + "", new BaseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Loading is hidden first so the indicator closes even when resolving the
                    // gateway JSON throws; the catch hides it as well.
                    hideLoading();
                    DeviceManager.resolveGetGWDevResult(jsonObject);
                    // Gateway information is requested over MQTT only after DeviceManager holds
                    // the gateway devices.
                    MqttManager.getGatewayInfo();
                    // The device pager becomes visible only after gateways have been loaded.
                    device_viewpager.setVisibility(View.VISIBLE);
                    deviceViewpagerAdapter.setData(false);
                    // Wi-Fi devices are fetched only after gateways succeed, and are then added to
                    // rooms that already hold the gateway devices.
                    getWifiDevice();
                    // Listeners elsewhere receive GET_GATEWAY_COMPLETE after the pager has already
                    // been updated.
                    EventBus.getDefault().post(new EventMessage("GET_GATEWAY_COMPLETE"));
                } catch (Exception e) {
                    hideLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                super.onFail(call, response);
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }
        });
    }

    /**
     * Picks the source of IR remotes. The database copy is used only when no refresh is pending
     * and the stored remote version is at least the family's IR version. Example: stored version
     * 3, family irVer 3, isRefresh false reads the database; stored 2 with irVer 3, or any pending
     * refresh, downloads from the server.
     */
    public void getRemote() {
        final String familyId = FamilyManager.getCurrentFamily().getId() + "";
        int currentVersion = SPManager.getRemoteVer(FamilyManager.getCurrentFamily().getId());
        if (!isRefresh && currentVersion >= FamilyManager.getCurrentFamily().getIrVer()) {
            GetRemoteDataTask task = new GetRemoteDataTask(familyId);
            task.execute();
        } else {
            // Only onSuccess is overridden, so errors get BaseCallback's default handling and
            // isRefresh stays as it was until a later resolveRemote.
            NetManager.getRemote(familyId, new BaseCallback<List<IrRemote>>() {
                @Override
                public void onSuccess(List<IrRemote> irRemotes) {
                    // true stores the downloaded remotes in the database so a later getRemote can
                    // read them there.
                    resolveRemote(familyId, irRemotes, true);
                }

            });
        }
    }

    public void getCamera() {
        // The camera list is kept in CameraManager for playCamera; on this screen only the count
        // label changes.
        NetManager.getCamera(FamilyManager.getCurrentFamily().getId() + "", new BaseCallback<List<Camera>>() {
            @Override
            public void onSuccess(List<Camera> cameras) {
                CameraManager.resolveCamera(cameras);
                switchCamera();
            }
        });
    }

    public void getWifiDevice() {
        NetManager.getWifiDevice(FamilyManager.getCurrentFamily().getId() + "", new BaseCallback<List<WifiDevice>>() {
            @Override
            public void onSuccess(List<WifiDevice> wifiDevices) {
                // Each Wi-Fi device is put into its room first; the pager is redrawn once
                // afterwards, and the MQTT subscriptions for Wi-Fi devices are then refreshed.
                for (WifiDevice wifiDevice : wifiDevices) {
                    WifiDeviceManager.putWifiDevInRoom(wifiDevice);
                }
                deviceViewpagerAdapter.setData(false);
                MqttManager.subscribeWifiDevice();
            }
        });
    }


    /**
     * Replaces the shared remote list with irRemotes and rebuilds each room's IR device list from
     * it. isInsertDb is true for server results and false for data read from the database, so a
     * database copy is never written back.
     */
    public void resolveRemote(String familyId, List<IrRemote> irRemotes, boolean isInsertDb) {
        IrRemoteManager.getIrRemotes().clear();
        IrRemoteManager.getIrRemotes().addAll(irRemotes);
        IrRemoteManager.setCurrentIrRemote(null);
        // Every room's IR list is emptied first, so the remotes' devices are placed anew instead of
        // appended as duplicates.
        for (Room room : RoomManager.getRooms()) {
            room.getIrDevices().clear();
        }
        for (IrRemote irRemote : irRemotes) {
            IrDeviceManager.putIrDeviceToRoom(getContext(), irRemote);
        }
        deviceViewpagerAdapter.setData(false);
        // The pending refresh counts as done once any remote list has been applied, so the next
        // getRemote may use the database copy again.
        isRefresh = false;
        if (isInsertDb) {
            DaoHelper.getHelper().insertIrRemoteData(getContext(), irRemotes, familyId);
        }
        // MQTT IR subscriptions are refreshed last, after the rooms hold the new IR devices.
        MqttManager.refreshSubscribeIr();
    }

    /**
     * Writes the number of cameras in the current room in front of the main_camera_size string;
     * for example two cameras give "2" followed by that string, and an empty list gives "0"
     * followed by it.
     */
    public void switchCamera() {
        List cameras = CameraManager.getCurrentRoomCameras();
        if (cameras.size() > 0) {
            camera_number.setText(cameras.size() + getResources().getString(R.string.main_camera_size));
        } else {
            camera_number.setText("0" + getResources().getString(R.string.main_camera_size));
        }
    }

    /**
     * Runs on the main thread, so each branch may touch views. Status, name, room and IR changes
     * only redraw the pager from data already in the managers, while the remote and IR reload
     * actions set isRefresh and re-run getRoom, so remotes are downloaded instead of read from the
     * database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage messageEvent) {
        String actionFilter = messageEvent.getAction();
        switch (actionFilter) {
            case "GET_GATEWAY":
                getGateway();
                break;
            case "GET_ROOMS":
                isRefresh = true;
                getRoom();
                break;
            case "GET_IR_REMOTE":
                getRemote();
                break;
            case "SHOW_PLUS_MENU":
                showPlusMenu();
                break;
            case "GATEWAY_STATUS_CHANGE":
                deviceViewpagerAdapter.setData(false);
                break;
            case "DEVICE_STATUS_CHANGE":
                deviceViewpagerAdapter.setData(false);
                break;
            case "DEVICE_NAME_CHANGE":
                deviceViewpagerAdapter.setData(false);
                break;
            case "RELOAD_FAMILY_DATA":
                getFamily(true);
                break;
            case "FAMILY_NAME_CHANGE":
                // A rename needs only the family title, so rooms and devices are not reloaded.
                getFamily(false);
                break;
            case "GET_CAMERA":
                getCamera();
                break;
            case "RELOAD_CAMERA_DATA":
                getCamera();
                break;
            case "IR_REMOTE_CHANGE":
                deviceViewpagerAdapter.setData(false);
                break;
            case "RELOAD_REMOTE_DATA":
                isRefresh = true;
                getRoom();
                break;
            case "ADD_IR_DEVICE_COMPLIETE":
                isRefresh = true;
                getRoom();
                break;
            case "RELOAD_IR_DEVICE_ROOM":
                deviceViewpagerAdapter.setData(false);
                break;
            case "HIDE_VIRTUAL_KEY":
                Utils.hideVirtualKey(getActivity());
                break;
            case "RELOAD_CAMERA_ROOM":
                switchCamera();
                break;
            case "FINISH_CAMERA":
                // Tears down the camera overlay in three steps: leave the overlay if the service
                // is still running, unbind so a later startOverlay starts with no connection, and
                // release the camera layout.
                if (Utils.isServiceRunning(getActivity(), CameraOverlayService.class)) {
                    cameraLayout.exitOverlay();
                }

                if (serviceConnection != null) {
                    getActivity().unbindService(serviceConnection);
                    serviceConnection = null;
                }

                if (cameraLayout != null) {
                    cameraLayout.onDestroy();
                }
                break;
            case "DEVICE_ROOM_CHANGE":
                deviceViewpagerAdapter.setData(false);
                break;
            case "RELOAD_REMOTE_DELETE":
                isRefresh = true;
                getRoom();
                break;
            case "RELOAD_IR_DELETE":
                isRefresh = true;
                getRoom();
                break;
            case "RELOAD_CAMERA_DELETE":
                switchCamera();
                break;
            case "RECEIVE_ENERGY_SOCKET_DATA":
                // -1 is returned when the event carries no deviceId.
                int deviceId = messageEvent.getInt("deviceId", -1);
                // The energy socket screen opens only for the socket the user last tapped; the
                // marker is cleared before opening, so a repeated data event for the same device
                // opens no second screen.
                if (DeviceManager.getClickEnergySocket() != null && DeviceManager.getClickEnergySocket().getId() == deviceId) {
                    DeviceManager.setClickEnergySocket(null);
                    EnergySocketActivity.startIntent(getContext(), deviceId);
                }
                break;
        }
        Log.d("EventBus", "onEventMainThread: " + actionFilter);
    }

    /**
     * Reads the default display's metrics once, so later centring uses the width of the screen at
     * setup time.
     */
    public void getScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the room strip in step with a swipe: centres the matching room chip, marks only that
     * room as current, stores its id in RoomManager and updates the camera count. The page index
     * is used directly as an index into RoomManager.getRooms(), so pages and rooms must be in the
     * same order.
     */
    @Override
    public void onPageSelected(int position) {
        setItemToCenter(position);
        Room room = RoomManager.getRooms().get(position);
        if (room != null) {
            for (Room roomItem : RoomManager.getRooms()) {
                roomItem.setCurrent(false);
            }
            room.setCurrent(true);
        }
        RoomManager.setCurrentRoom(room.getId());
        // Redraws the chips so the changed current flags show.
        adapter.notifyDataSetChanged();
        switchCamera();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Handles a tap on a door lock. When the device reports a password (getPass equals "true") the
     * user types it and checkDoorPass verifies it before the lock is operated; otherwise a master
     * is offered the password setup screen and other members only see a notice.
     */
    public void openFinger(final BaseDevice device) {
        if ("true".equals(device.getPass())) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_finger_pass, null);
            final EditText etFingerPw = view.findViewById(R.id.etFingerPw);
            etFingerPw.setHint(R.string.finger_pw);
            new MAlertDialog.Builder(getContext())
                    .setTitle(R.string.finger_pw)
                    .setContentView(view)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        // Blank or whitespace-only input keeps the dialog open and shows a toast;
                        // the trimmed text is what gets verified.
                        if (!"".equals(etFingerPw.getText().toString().trim())) {
                            dialog.dismiss();
                            checkDoorPass(device.getMac(), etFingerPw.getText().toString().trim(), device);
                        } else {
                            ToastManager.showToast(getString(R.string.finger_pw_et));
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        } else {
            if (!FamilyManager.isMaster()) {
                new MAlertDialog.Builder(getContext())
                        .setTitle(R.string.remind_msg)
                        .setMessage(R.string.finger_no_pw_no_master)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> dialog.dismiss())
                        .setNegativeButton(R.string.cancel, null).create().show();
            } else {
                new MAlertDialog.Builder(getContext())
                        .setTitle(R.string.remind_msg)
                        .setMessage(R.string.finger_no_pw)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                            dialog.dismiss();
                            SetLockPasswordActivity.start(getContext(), device.getMac());
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            }
        }
    }

    public void checkDoorPass(String mac, String pass, BaseDevice device) {
        NetManager.checkDoorPass(mac, pass, new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                ToastManager.showToast(R.string.finger_pw_success);
                // Runs only after the server accepts the password: an MQTT operation with value 1
                // is sent for the lock. Result code 1 gives a short vibration; any other code
                // gives a long vibration and the result's description as a toast.
                OperateResult operateResult = MqttManager.operate(new DeviceOperate(device, 1));
                if (operateResult.getCode() == 1) {
                    VibrateManager.vibrateShort();
                } else {
                    VibrateManager.vibrateLong();
                    ToastManager.showToast(operateResult.getDescription());
                }
            }


            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                super.onFail(call, response);
            }
        });
    }

    /**
     * Handles taps on pager items: a BaseDevice is opened or operated, and an IrDevice opens a
     * control screen chosen by its type. isFastClick drops rapid repeat taps before anything else
     * runs.
     */
    class OnItemViewPagerClickListener implements OnViewPagerItemClickListener {
        @Override
        public void onItemClick(Object object, int page, int position) {
            if (Utils.isFastClick()) {
                return;
            }
            if (object instanceof BaseDevice) {
                BaseDevice baseDevice = (BaseDevice) object;
                // Curtains open their own screen, keyed by mac and device index, instead of being
                // toggled.
                if (baseDevice.getType().equals("curtain")) {
                    CurtainActivity.startIntent(getContext(),baseDevice.getMac(),baseDevice.getDevIndex());
                } else {
                    if (baseDevice instanceof SecurityDevice) {
                        SecurityDevice sdev = (SecurityDevice) baseDevice;
                        // A security device in alert state opens the alert list for the current
                        // family; the alert flag is cleared locally, the pager redrawn, and the
                        // tap ends there.
                        if (sdev.isAlert()) {
                            AlertActivity.start(getContext(), FamilyManager.getCurrentFamily().getId());
                            sdev.setAlert(false);
                            deviceViewpagerAdapter.setData(false);
                            return;
                        }

                        // Dangerous sensors are not switched; a tap flips their linkage mode
                        // instead. Example: linkage mode 1 sends 0, and any other value sends 1.
                        if (DeviceManager.isDangerousSensor(sdev.getType())) {
                            // danger_btn is left out of linkage toggling and only shows a toast
                            // for being offline or not closable.
                            if (sdev.getType().equals("danger_btn")) {
                                if (!baseDevice.isOnline()) {
                                    ToastManager.showToast(R.string.device_offline);
                                } else {
                                    ToastManager.showToast(R.string.not_close_sensor);
                                }

                                return;
                            }
                            MqttOperate mqttOperate = new MqttOperate("linkage_mode");
                            mqttOperate.setOperateValue(sdev.getLinkageMode() == 1 ? 0 : 1);
                            OperateResult operateResult = MqttManager.operate(baseDevice, mqttOperate);
                            // On result code 1 the gateway's device information is requested again
                            // over MQTT; an exception while reading the gateway uuid is only
                            // printed.
                            if (operateResult.getCode() == 1) {
                                try {
                                    MqttManager.getGatewayDeviceInfo(baseDevice.getGateway().getUuid());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Result codes 5 and 6 both produce the device-offline toast.
                            if (operateResult.getCode() == 5 ||
                                    operateResult.getCode() == 6) {
                                ToastManager.showToast(R.string.device_offline);
                            }
                            return;
                        }

                        // A security device already in operate state 1 ignores further taps;
                        // otherwise the state is set to 1 and the pager redrawn before the device
                        // is operated below.
                        if (baseDevice.getOperateState() == 1) {
                            return;
                        }

                        baseDevice.setOperateState(1);
                        deviceViewpagerAdapter.setData(false);
                    }
                    // Door locks reach this check after any security-device handling above, and go
                    // through the password flow instead of a direct toggle.
                    if (baseDevice.getType().equals("door_lock_1")) {
                        openFinger(baseDevice);
                    } else {
                        // Other devices toggle: a value of 1 sends 0, and anything else sends 1.
                        // Result code 1 gives a short vibration; any other code a long vibration
                        // and the description as a toast.
                        OperateResult operateResult = MqttManager.operate(new DeviceOperate(baseDevice, baseDevice.getValue() == 1 ? 0 : 1));
                        if (operateResult.getCode() == 1) {
                            VibrateManager.vibrateShort();
                        } else {
                            VibrateManager.vibrateLong();
                            ToastManager.showToast(operateResult.getDescription());
                        }
                    }
                }
            }


            if (object instanceof IrDevice) {
                IrDevice irDevice = (IrDevice) object;
                // Type 0 opens the custom-key screen with room name, id and name; the other listed
                // types pass the whole IrDevice to their screen. Types not listed, such as 4, 6 or
                // 7, do nothing.
                switch (irDevice.getType()) {
                    case 0:
                        IrDeviceCustomActivity.startIntent(getContext(), irDevice.getRoom().getName(), irDevice.getId() + "", irDevice.getName());
                        break;
                    case 1:
                        AirConditionActivity.startIntent(getContext(), irDevice);
                        break;
                    case 5:
                        FanActivity.startIntent(getContext(), irDevice);
                        break;
                    case 2:
                        TvActivity.startIntent(getContext(), irDevice);
                        break;
                    case 3:
                        TvBoxActivity.startIntent(getContext(), irDevice);
                        break;
                    case 8:
                        ProjectorActivity.startIntent(getContext(), irDevice);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles a tap on a room chip: centres it, moves the current flag to the tapped room,
     * switches the pager to the same index, stores the room in RoomManager and updates the camera
     * count.
     */
    class RoomItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(int position) {
            // A tap on the room that is already current returns without any change.
            for (int j = 0; j < RoomManager.getRooms().size(); j++) {
                if (RoomManager.getRooms().get(position).isCurrent()) {
                    return;
                }
            }
            setItemToCenter(position);
            Room room = RoomManager.getRooms().get(position);
            if (room != null) {
                for (Room roomItem : RoomManager.getRooms()) {
                    roomItem.setCurrent(false);
                }
                room.setCurrent(true);
            }
            adapter.notifyDataSetChanged();
            // Moving the pager also fires this fragment's onPageSelected, which repeats the
            // current-room update for the same index.
            device_viewpager.setCurrentItem(position);
            RoomManager.setCurrentRoom(room.getId());
            switchCamera();
        }
    }

    /**
     * Scrolls the room strip so the chip at position sits in the middle of the screen. The
     * distance is the chip's left edge on screen minus half the screen width plus half the chip
     * width. Example: screen 1080 px, chip at x=900 and 200 px wide gives 900 - 540 + 100 = 460 px
     * to the right.
     */
    public void setItemToCenter(int position) {
        if (manager == null) {
            return;
        }
        // A one-element array lets the anonymous scroll listener replace the view after scrolling,
        // which a captured local variable could not.
        View[] view = new View[]{manager.findViewByPosition(position)};
        final int[] location = new int[2];
        if (view[0] == null) {
            // The item is not laid out yet: scroll to it first, then center it once scrolling stops
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Centering waits until smoothScrollToPosition has stopped so the item has a
                    // view to measure.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        view[0] = manager.findViewByPosition(position);
                        // If the item is still not laid out when scrolling stops, the listener
                        // stays attached and tries again at the next idle state.
                        if (view[0] != null) {
                            view[0].getLocationOnScreen(location);
                            recyclerView.smoothScrollBy(location[0] - widthPixels / 2 + view[0].getWidth() / 2, location[1]);
                            recyclerView.removeOnScrollListener(this);
                        }
                    }
                }
            });
            // The listener is added before the scroll starts so it sees the scroll reach the idle
            // state.
            recyclerView.smoothScrollToPosition(position);
        } else {
            view[0].getLocationOnScreen(location);
            // The vertical value has no effect here, because RecyclerView drops vertical scrolling
            // when its horizontal layout manager cannot scroll vertically.
            recyclerView.smoothScrollBy(location[0] - widthPixels / 2 + view[0].getWidth() / 2, location[1]);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any of the three actions runs.
        if (Utils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.main_family_tv:
                showChangeFamilyDialog();
                break;
            case R.id.main_add_cl:
                showPlusMenu();
                break;
            case R.id.main_camera_cl:
                playCamera();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the family list at the top of the screen. Picking an entry switches the family and
     * updates the title and add button at once, while rooms and devices load asynchronously
     * through changeFamily.
     */
    private void showChangeFamilyDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_main_family, null);
        final MAlertDialog alertDialog = new MAlertDialog.Builder(getContext())
                .setCanceledOnTouchOutside(true)
                .setContentView(view)
                .setIsCorner(false)
                .create();
        RecyclerView familyList = view.findViewById(R.id.main_family_list);
        ConstraintLayout familyManage = view.findViewById(R.id.main_family_manage);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        MainFamilyAdapter mainFamilyAdapter = new MainFamilyAdapter(getContext(), FamilyManager.getFamilyList());
        familyList.setLayoutManager(manager);
        familyList.setAdapter(mainFamilyAdapter);
        mainFamilyAdapter.setItemClickListener(position -> {
            alertDialog.dismiss();
            showLoading();
            changeFamily(position);
            // changeFamily has already set the new current family before its request starts, so
            // the name read here is the new family's.
            main_family_tv.setText(FamilyManager.getCurrentFamily().getName());
            if (FamilyManager.isMaster()) {
                main_add_cl.setVisibility(View.VISIBLE);
            } else {
                main_add_cl.setVisibility(View.GONE);
            }
        });
        familyManage.setOnClickListener(v -> {
            alertDialog.dismiss();
            FamilyManageActivity.startIntent(getContext());
        });
        alertDialog.setGravity(Gravity.TOP).show();
    }

    /**
     * Switches to the family at position in FamilyManager's list. Scenes, timers, linkages and
     * MQTT subscriptions of the old family are cleared, the new id is made current and saved as
     * the last family, and fresh adapters replace the old ones with their listeners attached
     * again, since initListener wired only the first instances. Unread counts are requested over
     * EventBus and the room load chain restarts.
     */
    public void changeFamily(int position) {
        clearFamilyData();
        RoomManager.clearCurrentRoom();

        FamilyManager.setCurrentFamily(FamilyManager.getFamilyList().get(position).getId());
        SPManager.setLastFamilyId(FamilyManager.getFamilyList().get(position).getId());
        deviceViewpagerAdapter = new DeviceViewpagerAdapter(getContext());
        device_viewpager.setAdapter(deviceViewpagerAdapter);
        deviceViewpagerAdapter.setOnViewPagerItemClickListener(new OnItemViewPagerClickListener());

        adapter = new RoomAdapter(getContext());
        // The existing horizontal layout manager is reused with the new room adapter.
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new RoomItemClickListener());
        EventBus.getDefault().post(new EventMessage("GET_UNREAD_ALERT_COUNT"));
        EventBus.getDefault().post(new EventMessage("GET_UNREAD_MESSAGE_COUNT"));
        getRoom();
    }

    /**
     * The order of items built here fixes the positions handled in onMenuItemModelClick: 0 scan, 1
     * scan gateway, 2 gateway networking, 3 camera, 4 remote, 5 IR device. The drop-down is
     * shifted 123 dp to the left of the add button.
     */
    public void showPlusMenu() {
        final TopRightMenu topRightMenu = new TopRightMenu(getActivity());
        List<MenuItemModel> menuItems = new ArrayList<>();
        menuItems.add(new MenuItemModel(getActivity().getString(R.string.main_add_scan)));
        menuItems.add(new MenuItemModel(getActivity().getString(R.string.main_add_scan_gateway)));
        menuItems.add(new MenuItemModel(getActivity().getString(R.string.main_add_gateway_net)));
        menuItems.add(new MenuItemModel(getActivity().getString(R.string.main_add_camera)));
        menuItems.add(new MenuItemModel(getActivity().getString(R.string.main_add_remote)));
        menuItems.add(new MenuItemModel(getActivity().getString(R.string.main_add_ir_device)));

        topRightMenu
                .showIcon(false)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setItemDecoration()
                .setOnMenuItemClickListener(this).showAsDropDown(
                main_add_cl,
                -Utils.dip2px(Objects.requireNonNull(getContext()), 123),
                0);
    }


    /**
     * With at least one camera in the current room on Android M or later, the overlay permission
     * is checked first; without it the user is sent to the system setting and nothing else
     * happens. One camera plays directly, several open a chooser, and only HxCamera entries start
     * an overlay.
     */
    public void playCamera() {
        if (CameraManager.getCurrentRoomCameras().size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    Toast.makeText(getActivity(), R.string.overlay_permission, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, 0);
                    return;
                }
            }
        }

        // Exactly one camera: it becomes the current camera with no chooser shown.
        if (CameraManager.getCurrentRoomCameras().size() > 0 && CameraManager.getCurrentRoomCameras().size() <= 1) {
            CameraManager.setCurrentCamera(CameraManager.getCurrentRoomCameras().get(0));
            if (CameraManager.getCurrentRoomCameras().get(0) instanceof HxCamera) {
                String cameraId = ((HxCamera) CameraManager.getCurrentRoomCameras().get(0)).getUid();
                startOverlay(cameraId, "HXCAMERA");
            }
        }
        if (CameraManager.getCurrentRoomCameras().size() > 1) {
            MAlertDialog.Builder builder = new MAlertDialog.Builder(getContext());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_ir_device_one, null);
            builder.setContentView(view);
            builder.setIsCorner(false);
            builder.setCanceledOnTouchOutside(true);
            MAlertDialog dialog = builder.create();
            RecyclerView remoteList = view.findViewById(R.id.remote_list);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            // The chooser reuses the IR device dialog layout and its remote_list view to list the
            // room's cameras.
            ChooseCameraAdapter adapter = new ChooseCameraAdapter(getContext(), CameraManager.getCurrentRoomCameras());
            remoteList.setLayoutManager(manager);
            remoteList.setAdapter(adapter);
            adapter.setOnItemClickListener(position -> {
                Object camera = CameraManager.getCurrentRoomCameras().get(position);
                CameraManager.setCurrentCamera(camera);
                if (camera instanceof HxCamera) {
                    String cameraId = ((HxCamera) camera).getUid();
                    startOverlay(cameraId, "HXCAMERA");
                }
                dialog.dismiss();
            });
            dialog.setGravity(Gravity.TOP);
            dialog.show();
        }
    }

    /**
     * Each cleared list is followed by its change event so screens showing scenes, timers or
     * linkages redraw; the old family's gateway, IR and Wi-Fi MQTT topics are unsubscribed before
     * another family loads.
     */
    public static void clearFamilyData() {
        SceneManager.getScenes().clear();
        EventBus.getDefault().post(new EventMessage("SCENE_CHANGE"));
        TimerManager.getTimers().clear();
        EventBus.getDefault().post(new EventMessage("TIMER_CHANGE"));
        LinkageManager.getLinkages().clear();
        EventBus.getDefault().post(new EventMessage("LINKAGE_CHANGE"));
        MqttManager.unsubscribeGateway();
        MqttManager.unsubscribeIr();
        MqttManager.unsubscribeWifiDevice();
    }

    /**
     * Binds CameraOverlayService, creating it if needed. Once connected it builds the camera
     * layout, connects it to cameraId and hands it to the service with the top offset from
     * getNavigationBarHeight. Only the HXCAMERA type creates a layout, and exceptions during
     * binding are only logged.
     */
    public void startOverlay(final String cameraId, final String cameraType) {
        try {
            // An earlier binding is released first so only one connection is held at a time.
            if (serviceConnection != null) {
                getActivity().unbindService(serviceConnection);
            }
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    CameraOverlayService.Binder binder = (CameraOverlayService.Binder) service;
                    if ("HXCAMERA".equals(cameraType)) {
                        cameraLayout = new HxLayout(getActivity());
                    }
                    cameraLayout.setCameraIdConnect(cameraId);
                    CameraOverlayService cameraOverlayService = binder.getService();
                    cameraOverlayService.startOverlay(getNavigationBarHeight(), cameraLayout);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            Intent intentService = new Intent(getActivity(), CameraOverlayService.class);
            getActivity().bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("cameraException", e.toString());
        }
    }

    /**
     * Returns the top edge, in pixels, of the window's visible display frame, which the overlay
     * service receives as its first argument.
     */
    private int getNavigationBarHeight() {
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }


    // Loads the IR remotes cached in the local database for a family
    class GetRemoteDataTask extends AsyncTask {
        /**
         * Family whose remotes are read; it is also passed to resolveRemote and kept for the
         * fallback download.
         */
        private String familyId;

        public GetRemoteDataTask(String familyId) {
            this.familyId = familyId;
        }

        @Override
        protected List<IrRemote> doInBackground(Object[] objects) {
            // Runs off the main thread, so the database query does not block the UI.
            return DaoHelper.getHelper().queryRemoteData(getContext(), familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o instanceof List) {
                List<IrRemote> irRemote = (List<IrRemote>) o;
                if (irRemote.size() > 0) {
                    resolveRemote(familyId, irRemote, false);
                } else {
                    isRefresh = true;
                    getRemote();
                }
            }
        }
    }

    /**
     * Positions match the order of the list built in showPlusMenu.
     */
    @Override
    public void onMenuItemModelClick(int position) {
        switch (position) {
            case 0:
                // Scanning needs the camera permission before the scanner can open.
                requestCameraPermission();

                break;
            case 1:
                startActivity(ScanGatewayActivity.class);
                break;
            case 2:
                startActivity(GatewayNetworkingActivity.class);
                break;
            case 3:
                // Adding a camera first offers a choice in a bottom dialog between two add
                // screens; each choice closes the dialog before opening its screen.
                MAlertDialog.Builder builder = new MAlertDialog.Builder(getContext());
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_camera_choose_type, null);
                builder.setContentView(dialogView);
                builder.setIsCorner(false);
                builder.setCanceledOnTouchOutside(true);
                MAlertDialog dialog = builder.create();
                dialog.setGravity(Gravity.BOTTOM).show();
                TextView camera_net = dialogView.findViewById(R.id.camera_net);
                TextView camera_wave = dialogView.findViewById(R.id.camera_wave);
                camera_net.setOnClickListener(v -> {
                    dialog.dismiss();
                    AddHxCameraNetActivity.startIntent(getContext());
                });
                camera_wave.setOnClickListener(v -> {
                    dialog.dismiss();
                    AddHxCameraWaveOneActivity.startIntent(getContext());
                });
                break;
            case 4:
                AddRemoteActivity.startIntent(getContext());
                break;
            case 5:
                AddIrDeviceOneActivity.startIntent(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Releases the overlay and the service binding when the fragment is destroyed, in the same
     * order as FINISH_CAMERA; serviceConnection is cleared either way.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Utils.isServiceRunning(getActivity(), CameraOverlayService.class)) {
            cameraLayout.exitOverlay();
        }
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
        serviceConnection = null;
    }


    /**
     * Asks the hosting activity for the camera permission, so it must be a MainActivity. When
     * granted, the scanner is started for a result with REQUEST_CAPTURE; when refused, a toast
     * asks for it.
     */
    private void requestCameraPermission() {
        ((MainActivity) getActivity()).requestPermission(new OnPermissionListener() {
            @Override
            public void onPermission(String permission, boolean isAccept) {
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        if (isAccept) {
                            startActivityForResult(ZxingActivity.class, REQUEST_CAPTURE);
                        } else {
                            ToastManager.showToast(R.string.permission_plz);
                        }
                        break;
                }
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Request code shared by the scanner launch and onActivityResult; the overlay permission
     * screen uses 0, so its result is not handled there.
     */
    private final int REQUEST_CAPTURE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type 1 carries the scanned text in result_string; 2 is shown as a failed
            // scan, and any other type is ignored.
            if (bundle.getInt("result_type") == 1) {
                resolveQrCode(bundle.getString("result_string"));
            } else if (bundle.getInt("result_type") == 2) {
                ToastManager.showToast(R.string.fail_scan_qr_code);
            }
        }
    }

    /**
     * Expects JSON with a type field: "gw" reads uuid and checks the gateway, and any other type
     * reads the ma field as a device code. Text that is not JSON, or lacks a required field, makes
     * org.json throw and goes to ScanResultActivity with the raw text.
     */
    private void resolveQrCode(String res) {
        if (res == null) {
            ToastManager.showToast(R.string.fail_scan_qr_code);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(res);
            String type = jsonObject.getString("type");
            if ("gw".equals(type)) {
                String uuid = jsonObject.getString("uuid");
                jsonObject.optString("mac", "");
                checkGateway(uuid);
            } else {
                String deviceCode = jsonObject.getString("ma");
                checkDevice(deviceCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Intent intent = new Intent(getActivity(), ScanResultActivity.class);
            intent.putExtra("result", res);
            startActivity(intent);
        }
    }

    private void addGateway(String gatewayId) {
        Intent intent = new Intent(getActivity(), AddGatewayActivity.class);
        intent.putExtra("uuid", gatewayId);
        startActivity(intent);
    }


    /**
     * A true answer shows the gateway_added message; false opens AddGatewayActivity with the
     * scanned uuid.
     */
    private void checkGateway(String gatewayId) {
        showLoading();
        NetManager.checkGateway(gatewayId, new BaseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAdded) {
                hideLoading();
                if (isAdded) {
                    showHaveFamilyDialog();
                } else {
                    addGateway(gatewayId);
                }
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                // Loading is hidden before the base failure handling runs.
                hideLoading();
                super.onFail(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                super.onFailure(call, t);
            }
        });
    }

    private void showHaveFamilyDialog() {
        MAlertDialog.baseShowMessageDialog(R.string.gateway_added, R.string.join_family_to_use_gateway, getActivity());
    }

    /**
     * Same pattern as checkGateway for a device code: true shows the device_added message, false
     * the device_not_added message.
     */
    private void checkDevice(String devCode) {
        showLoading();
        NetManager.checkDevice(devCode, new BaseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAdded) {
                hideLoading();
                if (isAdded) {
                    showDeviceAddedDialog();
                } else {
                    showAddDeviceDialog();
                }
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                hideLoading();
                super.onFail(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                super.onFailure(call, t);
            }
        });
    }

    private void showDeviceAddedDialog() {
        MAlertDialog.baseShowMessageDialog(R.string.device_added, R.string.join_family_to_use_device);
    }

    private void showAddDeviceDialog() {
        MAlertDialog.baseShowMessageDialog(R.string.device_not_added, R.string.add_device_now);
    }
}
