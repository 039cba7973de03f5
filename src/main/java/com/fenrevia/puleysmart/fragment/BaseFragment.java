package com.fenrevia.puleysmart.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fenrevia.puleysmart.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the main tabs: EventBus registration on request, and the loading dialog and start
 * helpers of the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {

    public void setNeedRegisterEventBus(boolean needRegisterEventBus) {
        if (needRegisterEventBus && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getContext(), cls));
    }

    /**
     * Started through the fragment, so the result comes back to its onActivityResult.
     */
    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(getContext(), cls), requestCode);
    }
}
