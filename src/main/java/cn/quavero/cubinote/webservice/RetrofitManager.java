/*
 * Builds the Retrofit instance for server calls, taking the base URL from GlobalInfo by server
 * number and attaching OkHttp body logging. Every call builds a new OkHttp client and Retrofit,
 * stores it in mRetrofit and returns it, with construction serialized on the class lock.
 */
package cn.quavero.cubinote.webservice;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.quickprint.util.LogUtils;

import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitManager {

    private static Retrofit mRetrofit;


    public static Retrofit getRetrofit(int serVerIP) {

        synchronized (RetrofitManager.class) {
            //设置日志
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    LogUtils.Printjay("http message--" + message);
                }
            });

            final GsonConverterFactory factory = GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create());

            // BODY level logs headers and full request and response bodies through
            // LogUtils.Printjay.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .retryOnConnectionFailure(true)
                    .build();

            String url = null;

            // Only 1 and 2 set a URL; any other value leaves url null, which Retrofit's baseUrl
            // rejects with an exception.
            if (serVerIP == 1) {

                url = GlobalInfo.getInstance().getHttpHead(serVerIP) +
                        GlobalInfo.getInstance().getServerIp(serVerIP);
            } else if (serVerIP == 2) {

                url = GlobalInfo.getInstance().getHttpHead(serVerIP) +
                        GlobalInfo.getInstance().getServerIp(serVerIP);
            }

            // Scalars is registered first so Call<String> endpoints receive the raw body text,
            // while other response types fall through to the Gson factory, which reads dates as
            // yyyy-MM-dd HH:mm:ss.
            mRetrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(url)
                    .addConverterFactory(ScalarsConverterFactory.create())//转字符串。
                    .addConverterFactory(factory)
                    .build();
            return mRetrofit;
        }
    }
}
