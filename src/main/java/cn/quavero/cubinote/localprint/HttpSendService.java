/*
 * Posts a UTF-8 text/plain string to a URL and returns the response body. The response is only
 * read for status 200, and its lines are joined without separators. The static sendData builds a
 * throwaway DefaultHttpClient that sets only timeouts, and returns null on failure. The instance
 * method sendToHttpClient reuses one pooled, thread-safe client built once in the constructor, and
 * returns "-1" on failure. Exceptions are printed and swallowed in both paths, never rethrown.
 */
package cn.quavero.cubinote.localprint;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpSendService {

    /**
     * 30 seconds, used for the connect timeout, the socket read timeout and, on the shared client,
     * the wait for a pooled connection.
     */
    private static final int TIMEOUT = 30 * 1000;

    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8 * 1024;

    HttpParams httpParams;

    HttpClient client ;
    /**
     * Holder idiom: the singleton is built on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder{
        static final HttpSendService sendService = new HttpSendService();
    }

    protected HttpSendService(){
        httpParams = new BasicHttpParams();  
        // 设置连接超时和 Socket 超时  
        ConnManagerParams.setTimeout(httpParams, TIMEOUT);  
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);  
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);  
        // Caps the pool at 5 concurrent connections to one host and 10 overall; further requests
        // wait up to TIMEOUT for a free one.
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(5));
          //最大连接数
        ConnManagerParams.setMaxTotalConnections(httpParams, 10);    
        // Sends Expect: 100-continue, so the server can reject a request before the body is
        // transmitted.
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        // Skips the stale-connection check before each request, which saves a read per request on
        // reused connections.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpProtocolParams.setVersion(httpParams,HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams,"UTF-8");
        // Redirects are not followed, so a 3xx response counts as a non-200 failure.
        HttpClientParams.setRedirecting(httpParams, false);
//         User-Agent
        HttpProtocolParams.setUserAgent(httpParams, "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);
//         注册网络协议
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Maps http to plain sockets on port 80 and https to SSL sockets on port 443 for the
        // pooled manager.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(),443));
        // A thread-safe connection manager lets the one shared client serve calls from several
        // threads at once.
        ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        client = new DefaultHttpClient(threadSafeClientConnManager,httpParams);
    }

    public static HttpSendService getInstance(){
        return SingletonHolder.sendService;
    }

    /**
     * 不需要创建对象。
     */
    public static String sendData(final String urlPath, String data) {
        // Fresh parameters on each call carry only the two timeouts, none of the pool or protocol
        // settings of the shared client.
        final HttpParams httpParameters = new BasicHttpParams();  
        // 设置连接超时和 Socket 超时  
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);  
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParameters);

        HttpResponse httpResponse ;
        BufferedReader reader = null;
        StringBuffer stringBuffer = null;
        try {
            HttpPost httpPost = new HttpPost(urlPath);
            httpPost.setHeader("connection", "Keep-Alive");
            httpPost.setHeader("Content-Type", "text/plain");
            StringEntity se = new StringEntity(data, "UTF-8");

            httpPost.setEntity(se);
            httpResponse = defaultHttpClient.execute(httpPost);
            if(null != httpResponse && httpResponse.getStatusLine().getStatusCode() == 200){
                reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                stringBuffer = new StringBuffer();
                String message;
                // readLine strips line terminators, so a multi-line body comes back as one joined
                // string.
                while ((message = reader.readLine()) != null) {
                    stringBuffer.append(message);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // null after a non-200 status or any exception; a 200 with an empty body gives an empty
        // string.
        return (stringBuffer != null ? stringBuffer.toString() : null);
    }



    /**
     * 通过post 方式想服务器发送字符串数据，并返回字符串数据。
     */
    public  String  sendToHttpClient(String urlPath,String str_Data){
         // A local reader and buffer keep each call's result separate.
         BufferedReader reader = null;
         StringBuffer stringBuffer = null;
        HttpPost httpPost = new HttpPost(urlPath);
        httpPost.setHeader("connection", "Keep-Alive");
        httpPost.setHeader("Content-Type", "text/plain");
        HttpResponse httpResponse ;

        try {

            StringEntity se = new StringEntity(str_Data ,"UTF-8");
            httpPost.setEntity(se);
            // Uses the shared pooled client, so this method needs the instance from getInstance.
            httpResponse = client.execute(httpPost);
            Log.i("ResponseCode",httpResponse.getStatusLine().getStatusCode()+"");  
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                stringBuffer = new StringBuffer();
                String message ;
                while ((message = reader.readLine()) != null) {
                    stringBuffer.append(message);
                }
            } else if (httpResponse.getEntity() != null) {
                // Consuming an unread body releases the pooled connection. Without this, failed
                // responses would keep connections leased until the five-per-route limit blocked
                // later calls.
                httpResponse.getEntity().consumeContent();
            }
        }catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                // Closing the reader also closes the entity stream, which hands the connection
                // back to the pool after a 200.
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // "-1" means a non-200 status or an exception; callers must test for it rather than for
        // null.
        return (stringBuffer != null ? stringBuffer.toString() : "-1" );
    }
}
