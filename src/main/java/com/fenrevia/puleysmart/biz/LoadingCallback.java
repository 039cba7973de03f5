package com.fenrevia.puleysmart.biz;

import com.fenrevia.puleysmart.activity.BaseActivity;
import com.fenrevia.puleysmart.model.BaseResult;

import retrofit2.Call;
import retrofit2.Response;

/**
 * BaseCallback of a screen that shows its loading dialog while the request runs; the dialog
 * closes on every outcome, then onData gets the answer.
 */
public abstract class LoadingCallback<T> extends BaseCallback<T> {

    private BaseActivity activity;

    public LoadingCallback(BaseActivity activity) {
        this.activity = activity;
        activity.showLoading();
    }

    public abstract void onData(T data);

    @Override
    public void onSuccess(T data) {
        activity.hideLoading();
        onData(data);
    }

    @Override
    public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
        activity.hideLoading();
        super.onFail(call, response);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        activity.hideLoading();
        super.onFailure(call, t);
    }
}
