/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 uppercase hex characters, or null
 * if anything throws, including for a null argument.
 */
package cn.quavero.cubinote.common;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * 返回大写
	 * @param phone
	 * @return
	 */
	 public static String getMD5(String phone) {  
	        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',  
	                'a', 'b', 'c', 'd', 'e', 'f' };  
	        try {  
	            MessageDigest md = MessageDigest  
	                    .getInstance("MD5");  
	            md.update(phone.getBytes());  
	            byte[] bytes = md.digest();  
	            int j = bytes.length;  
	            char str[] = new char[j * 2];  
	            int k = 0;  
	            for (byte byte0 : bytes) // 字节数组转为16进制字符  
	            {  
	                // Writes the high nibble first; & 0xf drops sign extension, so byte -93 (0xA3)
	                // gives "a3", which becomes "A3" after uppercasing.
	                str[k++] = hexDigits[byte0 >>> 4 & 0xf];  
	                str[k++] = hexDigits[byte0 & 0xf];  
	            }  
	            return new String(str).toUpperCase();  
	        } catch (Exception e) {  
	            return null;  
	        }  
	    }  
}
