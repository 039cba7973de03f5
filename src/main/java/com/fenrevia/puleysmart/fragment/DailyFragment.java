/*
 * Shows the daily-use screen, a set of cards that each open a feature activity when tapped. Setup
 * runs once the host activity exists and binds every card to this fragment's click handler. The
 * doorbell card takes a longer path: getToken fetches an access token for the saved username,
 * loginNew signs in with it, and only then is the user handed to the doorbell module and its home
 * screen opened. A loading indicator stays up from the first request until that chain ends, by
 * success or failure.
 */
package com.fenrevia.puleysmart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garlefen.nimlib.entity.TokenRequest;
import cn.garlefen.nimlib.entity.TokenResponse;
import cn.garlefen.nimlib.entity.UserRequest;
import cn.garlefen.nimlib.http.HttpAction;
import cn.garlefen.nimlib.http.OnHttpRequestListener;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.BluetoothLightActivity;
import com.fenrevia.puleysmart.activity.DoorRecordActivity;
import com.fenrevia.puleysmart.activity.LinkageActivity;
import com.fenrevia.puleysmart.activity.TimerActivity;
import com.fenrevia.puleysmart.biz.LogUtil;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.shengbike.ui.activity.JdDeviceListActivity;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;
import com.szjcyh.demo.control.ControlCenter;
import com.szjcyh.demo.function.ui.DoorbellHomeActivity;

public class DailyFragment extends BaseFragment implements View.OnClickListener {


    private HorizontalTitleLayout horizontalTitleLayout;
    private ConstraintLayout cvTimer;
    private ConstraintLayout cv_linkage;

    private ConstraintLayout cv_doorbell;
    private ConstraintLayout cv_blu_light;
    private ConstraintLayout cvSbk;
    private ConstraintLayout cvLock;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily, container, false);
    }

    /**
     * Runs the setup steps in order; initView must come first because initData and onClick use the
     * views it finds.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    /**
     * getView() is only non-null after onCreateView has returned, which is why this lookup runs
     * from onActivityCreated rather than earlier.
     */
    public void initView() {
        horizontalTitleLayout = getView().findViewById(R.id.vTitleLayout);
        cvTimer = getView().findViewById(R.id.cv_time);
        cvTimer.setOnClickListener(this);
        cv_linkage = getView().findViewById(R.id.cv_linkage);
        cv_linkage.setOnClickListener(this);
        cv_doorbell = getView().findViewById(R.id.cv_doorbell);
        cv_doorbell.setOnClickListener(this);
        cv_blu_light = getView().findViewById(R.id.cv_blu_light);
        cv_blu_light.setOnClickListener(this);
        cvLock = getView().findViewById(R.id.cv_lock);
        cvLock.setOnClickListener(this);
        cvSbk = getView().findViewById(R.id.cv_sbk);
        cvSbk.setOnClickListener(this);
    }

    public void initData() {
        horizontalTitleLayout.setLeftImgVis(View.GONE);
    }

    public void initListener() {


    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: five cards open their activity directly, while the doorbell card
        // needs a login first and goes through getToken.
        switch (v.getId()) {
            case R.id.cv_lock:
                startActivity(DoorRecordActivity.class);
                break;
            case R.id.cv_time:
                startActivity(TimerActivity.class);
                break;
            case R.id.cv_blu_light:
                startActivity(BluetoothLightActivity.class);
                break;
            case R.id.cv_linkage:
                startActivity(LinkageActivity.class);
                break;
            case R.id.cv_sbk:
                startActivity(JdDeviceListActivity.class);
                break;
            case R.id.cv_doorbell:
                getToken();
                break;
        }
    }

    /**
     * First step of the doorbell login. The token request is built from the saved username with a
     * "pl" prefix. On success the returned user id and access token go to loginNew, which also
     * takes over hiding the loading indicator. On failure the message is only logged, and a null
     * response likewise just ends the wait, so the user stays on this screen.
     */
    public void getToken() {
        showLoading();
        String username = SPManager.getUsername();
        TokenRequest request = new TokenRequest("pl" + username);
        HttpAction.getHttpAction().getToken(request, new OnHttpRequestListener<TokenResponse>() {
            @Override
            public void onFailure(int errCode, String msg) {
                LogUtil.d(msg);
                hideLoading();
            }

            @Override
            public void onSuccess(TokenResponse response) {
                if (response != null) {
                    loginNew(response.getUserId(), response.getAccessToken());
                } else {
                    hideLoading();
                }
            }
        });

    }

    /**
     * Second step: signs in with the account and token from getToken. The token is final so the
     * callback can copy it into the UserRequest. The loading indicator is hidden as soon as either
     * callback arrives. The doorbell screen opens only when the result is non-null, and only after
     * ControlCenter's user manager has been given the user id, token and saved username.
     */
    public void loginNew(String account, final String token) {
        final LoginInfo info = new LoginInfo(account, token);
        HttpAction.getHttpAction().login(info, new OnHttpRequestListener<LoginInfo>() {
            @Override
            public void onFailure(int errCode, String msg) {
                hideLoading();
            }

            @Override
            public void onSuccess(LoginInfo result) {
                hideLoading();
                if (result != null) {
                    UserRequest request = new UserRequest();
                    request.setUserId(result.getAccount());
                    request.setAccessToken(token);
                    request.setUserName(SPManager.getUsername());
                    ControlCenter.getUserManager().setUser(request);
                    Intent intent = new Intent(getContext(), DoorbellHomeActivity.class);
                    startActivity(intent);
                }
            }
        });

    }
}
