/*
 * Gives two static network checks. ping runs the system ping command and reports reachability from
 * its exit status. isMobile reports whether the active connection is a cellular one.
 */
package cn.quavero.cubinote.smartconfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MobileNetwork {

	// 通过Runtime.getRuntime ，执行ping 命令，之后返回静态结果;
	public final static boolean ping() {
		String result = null;
		try {
			// Sends 3 packets to a fixed host and blocks the calling thread, so callers must not
			// run it on the UI thread.
			Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 www.baidu.com");// ping3次
			// 读取ping的内容，可以不加
			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer stringBuffer = new StringBuffer();
			String content = "";
			// The output is read to the end before waitFor, so a full output pipe cannot stall the
			// ping process.
			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);
			}
			Log.d("------ping-----", "result content : " + stringBuffer.toString());
			// ping的状态
			int status = p.waitFor();
			// Exit status 0 means ping got replies. A nonzero status, IOException or
			// InterruptedException all end in false, and result is only written to the log.
			if (status == 0) {
				result = "success";
				return true;
			} else {
				result = "failed";
			}
		} catch (IOException e) {
			result = "IOException";
		} catch (InterruptedException e) {
			result = "InterruptedException";
		} finally {
			Log.d("----result---", "result = " + result);
		}

		return false;
	}

	/**
	 * 判断当前手机是否处于移动网络控制状态;
	 */
	public static boolean isMobile(Context context) {
		boolean isMobile = false;
		// 获取手机网络连接管理对象
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result, meaning no active network, gives false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			isMobile = true;
		}
		return isMobile;
	}
}
