/*
 * Holds the state of one mobile-gateway exchange and posts requestData as JSON to the test or
 * production gateway endpoint on a background HttpRequestThread in POST mode. The response text is
 * forwarded with the current status to the GatewayListener, on that worker thread.
 */
package com.velrilio.capitalcertlib;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 行動裝置閘道
 * agent <-> server
 */

public class MobileGateway {
    public String sessionId;
    public String serial;
    public String digest;
    public String lang;
    public String pin;
    public String cardNo;
    public String tag;
    public String requestData;
    public int status;
    public GatewayListener listener;
    public final boolean testEnv;

    public MobileGateway(boolean testEnv,  GatewayListener l) {
        this.listener = l;
        this.testEnv = testEnv;
        this.sessionId = "";
        this.serial = "";
        // Computed from a fixed input, so every gateway object starts with the same value unless
        // digest is reassigned.
        this.digest = md5Hex();
        this.lang = "L";
        this.pin = "";
        this.cardNo = "";
        this.tag = "";
    }

    public final String md5Hex() {
        try {
            // 取得 MessageDigest 的實例，指定算法為 MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 使用平台預設編碼將字符串轉換為 byte 陣列
            digest.update("AC".getBytes());
            // 計算哈希值
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            // 將哈希值轉換為十六進位字符串
            for (byte b : bytes) {
                // Two lowercase hex digits per byte, high nibble first: byte 0x0A becomes "0" then
                // "a", keeping leading zeros, so the 16 MD5 bytes give 32 characters.
                sb.append(Integer.toHexString((b >> 4) & 0x0F));
                sb.append(Integer.toHexString(b & 0x0F));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The digest field becomes null when MD5 is unavailable on the platform.
            return null;
        }
    }

    public void send() {
        HttpRequestThread mgThread = new HttpRequestThread("RequestMobileGateway");
        String url = testEnv ? "https://test-gateway.example/Portal/SendMobileGW.ashx" : "https://gateway.example/Portal/SendMobileGW.ashx";
        mgThread.url = CapitalCertManager.gatewayUrl(url);
        mgThread.body = requestData;
        mgThread.mode = 1;
        mgThread.setCallback(new HttpRequestThread.HttpStringCallback() {
            @Override
            public void onString(long id, String rsp) {
                if (listener != null) {
                    // status is read when the response arrives, not when send was called, so a
                    // value changed meanwhile is reported; rsp may be null or an E999 error
                    // string.
                    listener.onResult(id, status, rsp);
                }
            }
        });
        mgThread.start();
    }

    public interface GatewayListener {
        public void onResult(long id, int status, String rsp);
    }
}
