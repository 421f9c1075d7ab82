/*
 * Declares Retrofit service interfaces, one per server operation, each a form-encoded POST whose
 * full address is passed at call time through @Url rather than fixed in the annotation. Device,
 * print and login calls send a single msg field and return the raw body as Call<String>, which
 * relies on the scalars converter. Email-mapping and whitelist calls send separate ak, userId and
 * deviceID fields and are parsed by Gson into ResponseEmailPrint.
 */
package cn.quavero.cubinote.webservice;

import cn.quavero.cubinote.data.ResponseEmailPrint;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class ServerApiManager {

    public interface GetAppVersionInfo {
        @FormUrlEncoded
        @POST
        Call<String> getAppVersionInfo(@Url String url, @Field("msg") String msg);
    }

    public interface GetPrintStatus {
        @FormUrlEncoded
        @POST
        Call<String> getPrintStatus(@Url String url, @Field("msg") String msg);
    }

    public interface SetDeviceBuzAndLed {
        @FormUrlEncoded
        @POST
        Call<String> setDeviceBuzAndLed(@Url String url, @Field("msg") String msg);
    }

    public interface SetDeviceBTState {
        @FormUrlEncoded
        @POST
        Call<String> setDeviceBTState(@Url String url, @Field("msg") String msg);
    }

    public interface SetDeviceBTPINCode {
        @FormUrlEncoded
        @POST
        Call<String> setDeviceBTPINCode(@Url String url, @Field("msg") String msg);
    }

    public interface PrintScrip {
        @FormUrlEncoded
        @POST
        Call<String> printScrip(@Url String url, @Field("msg") String jsonData);
    }

    public interface AuthLogin {
        //验证登陆接口
        @FormUrlEncoded
        @POST
        Call<String> authLogin(@Url String url, @Field("msg") String jsonData);
    }
    
    /**
     * Identical in shape to the msg interfaces above, so it can carry any request that needs only
     * a URL and one msg field.
     */
    public interface CommonRequest {
        @FormUrlEncoded
        @POST
        Call<String> commonRequest(@Url String url, @Field("msg") String jsonData);
    }

    public interface GetDeviceUpdateSW {
        @FormUrlEncoded
        @POST
        Call<String> getDeviceUpdateSW(@Url String url, @Field("msg") String jsonData);
    }

    public interface SetLabelMode {
        @FormUrlEncoded
        @POST
        Call<String> setLabelMode(@Url String url, @Field("msg") String jsonData);
    }

    public interface GetLabelHeight {
        //获取标签高度
        @FormUrlEncoded
        @POST
        Call<String> getLabelHeight(@Url String url, @Field("msg") String jsonData);
    }

    public interface CreateEmailMapping {
        @FormUrlEncoded
        @POST
        Call<ResponseEmailPrint> createEmailMapping(@Url String url, @Field("ak") String ak, @Field("userId") int userId,
                                                    @Field("deviceID") String deviceID,
                                                    @Field("whiteListType") int whiteListType,@Field("email") String email);
    }

    public interface ModifyEmailMapping {
        @FormUrlEncoded
        @POST
        Call<ResponseEmailPrint> modifyEmailMapping(@Url String url, @Field("ak") String ak, @Field("userId") int userId,
                                                    @Field("deviceID") String deviceID,
                                                    @Field("whiteListType") int whiteListType, @Field("email") String email);
    }

    public interface RemoveEmailMapping {
        @FormUrlEncoded
        @POST
        Call<ResponseEmailPrint> removeEmailMapping(@Url String url, @Field("ak") String ak, @Field("userId") int userId,
                                                    @Field("deviceID") String deviceID);
    }

    public interface AddWhiteEmail {
        @FormUrlEncoded
        @POST
        Call<ResponseEmailPrint> addWhiteEmial(@Url String url, @Field("ak") String ak, @Field("userId") int userId,
                                               @Field("email") String email,
                                               @Field("deviceID") String deviceID);
    }

    public interface RemoveWhiteEmail {
        @FormUrlEncoded
        @POST
        Call<ResponseEmailPrint> removeWhiteEmial(@Url String url, @Field("ak") String ak, @Field("userId") int userId,
                                                  @Field("email") String email,
                                                  @Field("deviceID") String deviceID);
    }

    public interface GetWhiteListEmail {
        @FormUrlEncoded
        @POST
        Call<ResponseEmailPrint> getWhiteListEmail(@Url String url, @Field("ak") String ak, @Field("userId") int userId,
                                                   @Field("deviceID") String deviceID);
    }

    public interface GetActiveDeviceList {
        @FormUrlEncoded
        @POST
        Call<ResponseEmailPrint> getActiveDeviceListResult(@Url String url, @Field("ak") String ak, @Field("userId") int userId);
    }
}
