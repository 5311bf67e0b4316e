package com.velnerel.util;

import java.security.MessageDigest;

/**
 * MD5 of a UTF-8 string as 32 lowercase hex digits. string2MD5 and encryption give the same
 * result, so a password set through one matches a login hashed by the other.
 */
public class Md5Util {

    public static String string2MD5(String inStr) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = md5.digest(inStr.getBytes("UTF-8"));
            StringBuilder hexValue = new StringBuilder();
            for (byte b : md5Bytes) {
                int val = b & 0xff;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encryption(String plainText) {
        return string2MD5(plainText);
    }
}
