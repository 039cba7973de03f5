/*
 * Declares the HTTP endpoints as a Retrofit interface: Retrofit generates the implementation, and
 * each method returns a Call that the caller executes or enqueues. Most methods take the address
 * through @Url, so the caller builds the path and query string. The chosen method then only fixes
 * how the JSON body is parsed, mostly into a BaseResult wrapper with a typed payload.
 */
package com.fenrevia.puleysmart.biz;

import com.google.gson.JsonArray;
import com.fenrevia.puleysmart.model.AddGatewayResult;
import com.fenrevia.puleysmart.model.Alert;
import com.fenrevia.puleysmart.model.AlertCount;
import com.fenrevia.puleysmart.model.AlertFamily;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.Camera;
import com.fenrevia.puleysmart.model.GatewayProgram;
import com.fenrevia.puleysmart.model.IrBrand;
import com.fenrevia.puleysmart.model.IrBrandCode;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrDeviceCustom;
import com.fenrevia.puleysmart.model.IrMode;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.IrRemoteAdd;
import com.fenrevia.puleysmart.model.IrRemoteFwVersion;
import com.fenrevia.puleysmart.model.JSONResultMode;
import com.fenrevia.puleysmart.model.Message;
import com.fenrevia.puleysmart.model.PermissionMessage;
import com.fenrevia.puleysmart.model.RemoteMatch;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.UnreadMessageCount;
import com.fenrevia.puleysmart.model.Update;
import com.fenrevia.puleysmart.model.UploadImg;
import com.fenrevia.puleysmart.model.User;
import com.fenrevia.puleysmart.model.WeChatInfo;
import com.fenrevia.puleysmart.model.WeChatToken;
import com.fenrevia.puleysmart.model.WifiDevice;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RetrofitRequest {

    @GET
    Call<JSONResultMode> getFamily(@Url String url);
    @GET
    Call<JSONResultMode> getRoom(@Url String url);
    @GET
    Call<BaseResult<List<Room>>> getRoomInfo(@Url String url);
    @GET
    Call<JSONResultMode> getGateway(@Url String url);
    @GET
    Call<BaseResult<List<User>>> getFamilyChildren(@Url String url);
    @GET
    Call<BaseResult<AddGatewayResult>> addGateway(@Url String url);
    /**
     * A raw BaseResult with no type argument leaves the payload type open, for calls where the
     * caller reads only the wrapper.
     */
    @GET
    Call<BaseResult> request(@Url String url);
    @GET
    Call<BaseResult<List<Alert>>> getAlert(@Url String url);
    @GET
    Call<BaseResult<List<Camera>>> getCamera(@Url String url);
    @GET
    Call<BaseResult<Boolean>> check(@Url String url);
    @GET
    Call<BaseResult<User>> login(@Url String url);
    /**
     * The payload is kept as a Gson JsonArray, so the caller parses the elements itself.
     */
    @GET
    Call<BaseResult<JsonArray>> requestArray(@Url String url);
    @GET
    Call<BaseResult<GatewayProgram>> getGatewayProgram(@Url String url);
    @GET
    Call<BaseResult<String>> addRoom(@Url String url);
    @GET
    Call<BaseResult<Update>> checkVersion(@Url String url);
    @GET
    @Streaming
    Call<ResponseBody> downloadApk(@Url String url);
    /**
     * A fixed relative path with query parameters resolves against the base URL of the Retrofit
     * instance that creates this proxy. The reply is parsed straight into WeChatToken, not into a
     * BaseResult wrapper.
     */
    @GET("oauth2/access_token")
    Call<WeChatToken> getWeChatToken(@Query("appid") String appid,
         @Query("secret")String secret,@Query("code")String code,@Query("grant_type")String grant_type);
    /**
     * Also uses a fixed relative path, and the reply is parsed directly into WeChatInfo.
     */
    @GET("userinfo")
    Call<WeChatInfo> getWeChatInfo(@Query("access_token") String access_token,@Query("openid") String openid);
    @GET
    Call<BaseResult<String>> addFamily(@Url String url);
    @GET
    Call<BaseResult<List<AlertFamily>>> getAlertFamily(@Url String url);
    /**
     * Here the count arrives as the String payload of the wrapper, unlike getUnreadMessageCount,
     * which parses it into a model.
     */
    @GET
    Call<BaseResult<String>> getUnreadMsgCount(@Url String url);
    @GET
    Call<BaseResult<Message>> getMessage(@Url String url);
    @GET
    Call<BaseResult<List<IrBrand>>> getBrands(@Url String url);
    @GET
    Call<BaseResult<List<IrDeviceCustom>>> getLearnCode(@Url String url);
    @GET
    Call<BaseResult<IrRemoteAdd>> addRemote(@Url String url);
    @GET
    Call<BaseResult<List<IrRemote>>> getRemote(@Url String url);
    @GET
    Call<BaseResult<List<IrBrandCode>>> getBrandCodes(@Url String url);
    @GET
    Call<BaseResult<String>> addIrDevice(@Url String url);
    @GET
    Call<BaseResult<IrDevice>> getOneIrDevice(@Url String url);
    @GET
    Call<BaseResult<List<IrMode>>> getModes(@Url String url);
    @GET
    Call<BaseResult<String>> addCustomKey(@Url String url);
    @GET
    Call<BaseResult<IrRemoteFwVersion>> getIrRemoteFwVersion(@Url String url);
    @GET
    Call<BaseResult<List<RemoteMatch>>> getPowerCode(@Url String url);
    @GET
    Call<BaseResult<AlertCount>> getUnreadAlertCount(@Url String url);
    @GET
    Call<BaseResult<UnreadMessageCount>> getUnreadMessageCount(@Url String url);
    @GET
    Call<BaseResult<List<WifiDevice>>> getWifiDevice(@Url String url);
    @GET
    Call<BaseResult<PermissionMessage>> getPermissionMessage(@Url String url);
    /**
     * A multipart POST sends each MultipartBody.Part in the list as its own part, so the caller
     * builds the parts with their names and content types. The reply payload is parsed into
     * UploadImg.
     */
    @Multipart
    @POST("upload_file")
    Call<BaseResult<UploadImg>> uploadFile(@Part List<MultipartBody.Part> parts);

}
