/*
 * Wraps JSON payloads for the web service in DES encryption whose key is derived from a timestamp.
 * Encryption stamps the current time, derives an eight-character key from that time and PRIMEKEY
 * through getDESKey, encrypts with DES/CBC and packs the Base64 text with the same sysDate into a
 * WebserviceInputData envelope. Decryption reads data and sysDate from a WebserviceReturnData
 * envelope, derives the key again from that sysDate and parses the plaintext into DecryptionData.
 * Both sides must therefore use the same timestamp string for a given message.
 */
package cn.quavero.cubinote.webservice;

import android.util.Base64;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MsgDES {

    //DES加密关键秘钥
    private static final String PRIMEKEY = "CHANGEME";

    //参数：json格式 需要加密的Data数据；
    public static String toEncryptAsDoNet(String jsonstr) {
        //设置当前加密时间 yyyy-MM-dd HH:mm:ss
        String sysDate = getCurrentDate();
        //加密 jsondata 数据
        String data = EncryptAsDoNet(jsonstr, sysDate);
        //生成新加密的 json 格式数据
        WebserviceInputData webserviceInputData = new WebserviceInputData(data, sysDate);
        return webserviceInputData.toJsonDisableHtmlEscaping();
    }

    /**
     * Same as above but with a caller-supplied timestamp, which must parse as yyyy-MM-dd HH:mm:ss
     * or yyyy/MM/dd HH:mm:ss for key derivation to succeed.
     */
    public static String toEncryptAsDoNet(String jsonstr, String sysDate) {
        //加密 jsondata 数据
        String data = EncryptAsDoNet(jsonstr, sysDate);

        //生成新加密的 json 格式数据
        WebserviceInputData webserviceInputData = new WebserviceInputData(data, sysDate);
        return webserviceInputData.toJsonDisableHtmlEscaping();
    }

    //参数：json格式服务器返回的数据； 返回： 解密后的数据
    public static WebserviceReturnData.DecryptionData toDecryptDoNet(String jsonstr) {
        CommonAPI.PrintLog("before DecryptDoNet data=：" + jsonstr);
        WebserviceReturnData webserviceDeviceReturnData = (WebserviceReturnData) WebserviceReturnData.jsonStrToObject(jsonstr, WebserviceReturnData.class);
        if (webserviceDeviceReturnData != null) {
            String data = DecryptDoNet(webserviceDeviceReturnData.data, webserviceDeviceReturnData.sysDate);
            CommonAPI.PrintLog("after DecryptDoNet data=：" + data);
            WebserviceReturnData.DecryptionData decryptionData;
            decryptionData = (WebserviceReturnData.DecryptionData) WebserviceReturnData.DecryptionData.jsonStrToObject(data, WebserviceReturnData.DecryptionData.class);
            return decryptionData;
        }
        return null;
    }

    public static String getCurrentDate() {
        // Uses the default time zone; the pattern is the first one getDESKey tries.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date today = new Date();
        String currentTime = dateFormat.format(today);
        return currentTime;
    }

    //处理获得秘钥串
    public static String getDESKey(String sysDate) {
        String sKey = "";
        try {
            SimpleDateFormat datetime2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat datetime3 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date;
            try {
                // Dash-separated dates are tried first and slash-separated ones as a fallback; if
                // both fail, the outer catch returns before any key is derived.
                date = datetime2.parse(sysDate);
            } catch (ParseException e) {
                e.printStackTrace();
                date = datetime3.parse(sysDate);
            }
            //从时间串中截取四段，插入到秘钥中
            String[] dateKey = new String[4];
            // The 14 digits are yyyyMMddHHmmss, so the four overlapping three-digit slices run
            // from the last day digit to the tens of seconds; for a stamp ending 15094237 (day 15,
            // 09:42:37) they are 509, 094, 942 and 423, and the last seconds digit is never used.
            String strData2 = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
            dateKey[0] = strData2.substring(7, 10);
            dateKey[1] = strData2.substring(8, 11);
            dateKey[2] = strData2.substring(9, 12);
            dateKey[3] = strData2.substring(10, 13);
            StringBuilder stringBuilder = new StringBuilder(PRIMEKEY);
            // Each insert lengthens the builder by three, so inserting at 1, 5, 9 and 13 puts each
            // slice after successive original characters: k0 509 k1 094 k2 942 k3 423 and then the
            // rest of PRIMEKEY; PRIMEKEY needs at least four characters for the last insert to
            // stay in range.
            int s = 1;
            for (int i = 0; i < 4; i++) {
                stringBuilder.insert(s, dateKey[i]);
                s += 4;
            }
            sKey = stringBuilder.toString();

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sKey.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negatives are shifted into 0..255 and values below 16
                // get a leading zero, giving two lowercase hex characters per byte.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            //MD5十六进制串取前八位
            sKey = buf.toString().substring(0, 8);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sKey;
    }

    //字符串解密
    public static String DecryptDoNet(String sourceString, String sysDate) {
        try {
            String sKey = getDESKey(sysDate);
            // Decodes with Android Base64 DEFAULT flags, the same flags EncryptAsDoNet encodes
            // with.
            byte[] tmp = Base64.decode(sourceString.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The eight key characters serve as both the DES key and the CBC IV, so encryption and
            // decryption must derive them from the identical sysDate string.
            DESKeySpec desKeySpec = new DESKeySpec(sKey.getBytes(StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(sKey.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] normalResource = cipher.doFinal(tmp);
            return new String(normalResource);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String EncryptAsDoNet(String sourceString, String sysDate) {
        try {
            String sKey = getDESKey(sysDate);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            DESKeySpec desKeySpec = new DESKeySpec(sKey.getBytes(StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(sKey.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] encryptData = cipher.doFinal(sourceString.getBytes());
            // DEFAULT wraps output with line breaks, which are stripped, and every '+' becomes
            // '-'; PKCS5 pads to the next multiple of 8 bytes, so 20 input bytes become 24
            // encrypted bytes and 32 Base64 characters.
            return new String(Base64.encode(encryptData, Base64.DEFAULT)).replace("\n", "").replace("+", "-");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
