package com.fenrevia.puleysmart.biz;

import android.text.TextUtils;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.JSONResultMode;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of a cloud API call. On status ok both onSuccess overloads run, with the payload (the
 * whole body as a JSONObject for JSONResultMode calls); otherwise onFail, or onFailure when the
 * request itself failed. The defaults of the failure methods show a toast.
 */
public abstract class BaseCallback<T> implements Callback<Object> {

    public abstract void onSuccess(T data);

    public void onSuccess(T data, String info) {
    }

    /**
     * The server answered, but not with status ok. The body may be null (HTTP error).
     */
    public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
        BaseResult result = response == null ? null : response.body();
        if (result != null && !TextUtils.isEmpty(result.getInfo())) {
            ToastManager.showToast(result.getInfo());
        } else {
            ToastManager.showToast(R.string.net_request_fail);
        }
    }

    public void onFailure(Call call, Throwable t) {
        ToastManager.showToast(R.string.net_connect_fail);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Call<Object> call, Response<Object> response) {
        Object body = response.body();
        if (!(body instanceof BaseResult) || !((BaseResult) body).isSuccess()) {
            onFail((Call) call, (Response) response);
            return;
        }
        BaseResult result = (BaseResult) body;
        Object data = result.getData();
        if (body instanceof JSONResultMode) {
            try {
                data = ((JSONResultMode) body).getJSONObject();
            } catch (JSONException e) {
                onFailure(call, e);
                return;
            }
        }
        onSuccess((T) data);
        onSuccess((T) data, result.getInfo());
    }
}
