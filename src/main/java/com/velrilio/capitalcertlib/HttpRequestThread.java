/*
 * Runs one blocking HTTP request on its own thread, chosen by mode: a GET returning text, a POST
 * sending body as JSON, or a GET returning raw bytes. Callers set the public fields and then start
 * the thread; run() reads them and reports back through the callbacks on this worker thread,
 * tagged with the thread id. The string callback fires after every mode, with the response text,
 * null for a non-200 status, an E999 error string after an exception, or an empty string when the
 * mode produced no text. Byte results go only to byteCallback.
 */
package com.velrilio.capitalcertlib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestThread extends Thread {
    /**
     * An empty or malformed URL makes new URL throw, which each mode catches and turns into its
     * error result.
     */
    public String url = "";
    public String body;
    /**
     * Overwritten at the start of every mode from useBig5, so assigning it directly does not
     * change the encoding used.
     */
    public String charset = "UTF-8";
    public boolean useBig5 = false;
    // 0: GET text, 1: POST JSON body, 2: GET raw bytes
    public int mode = 0;
    public HttpStringCallback callback = null;
    public HttpBytesCallback byteCallback;
    public HttpRequestThread(String tag) {
        super();
    }

    @Override
    public void run() {
        super.run();
        // Stays empty unless mode 0 or 1 assigns it, so mode 2 and any mode other than 0, 1 or 2
        // hand an empty string to the string callback.
        String rsp = "";

        if (mode == 0) {
            HttpURLConnection urlConn = null;
            try {
                if (useBig5) {
                    charset = "big5";
                } else {
                    charset = "UTF-8";
                }

                URL crl = new URL(url);
                urlConn = (HttpURLConnection) crl.openConnection();
                urlConn.setRequestMethod("GET");
                urlConn.setReadTimeout(30000);
                urlConn.setConnectTimeout(30000);

                // getResponseCode opens the connection itself, so no explicit connect call is
                // needed in this GET.
                int responseCode = urlConn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inStream = urlConn.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inStream, charset));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine strips line terminators and each line gets "\n" back, so a body
                    // "a\r\nb" arrives as "a\nb\n".
                    while ((line = rd.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    rd.close();
                    rsp = sb.toString();
                } else {
                    // Any status other than 200, including other 2xx codes, reports null instead
                    // of reading the response body.
                    rsp = null;
                }
            } catch (Exception e) {
                rsp = "E999: HttpGet Exception:" + e.getMessage();
            } finally {
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
        } else if (mode == 1) {
            HttpURLConnection postConn = null;
            try {
                URL postUrl = new URL(url);
                postConn = (HttpURLConnection) postUrl.openConnection();
                if (useBig5) {
                    charset = "big5";
                } else {
                    charset = "UTF-8";
                }

                postConn.setReadTimeout(30000);
                postConn.setConnectTimeout(30000);
                postConn.setRequestMethod("POST");
                postConn.setDoInput(true);
                postConn.setDoOutput(true);
                postConn.setUseCaches(false);
                postConn.setRequestProperty("Content-Type", "application/json");
                // Content-Length
                int bodyLength = body.getBytes(charset).length;
                // bodyLength is measured in the chosen charset so the header matches the bytes
                // actually written; for example "é" counts 2 bytes in UTF-8. A null body throws
                // while measuring and yields the E999 POST message.
                postConn.setRequestProperty("Content-Length", bodyLength + "");
                // stream the body with its known length instead of buffering it
                postConn.setFixedLengthStreamingMode(bodyLength);

                // post connected
                postConn.connect();

                // With fixed-length streaming the writer must emit exactly bodyLength bytes;
                // closing it ends the request body before the status is read.
                OutputStream out = postConn.getOutputStream();
                BufferedWriter buffw = new BufferedWriter(new OutputStreamWriter(out, charset));
                buffw.write(body);
                buffw.flush();
                buffw.close();
                out.close();

                int responseCode = postConn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inStream = postConn.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inStream, charset));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    rd.close();
                    rsp = sb.toString();
                } else {
                    rsp = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                rsp = "E999: HttpPost Exception:" + e.getMessage();
            } finally {
                if (postConn != null) {
                    postConn.disconnect();
                }
            }
        } else if (mode == 2) {
            HttpURLConnection urlConn = null;
            try {
                if (useBig5) {
                    charset = "big5";
                } else {
                    charset = "UTF-8";
                }

                URL crl = new URL(url);
                urlConn = (HttpURLConnection) crl.openConnection();
                urlConn.setRequestMethod("GET");
                urlConn.setReadTimeout(30000);
                urlConn.setConnectTimeout(30000);

                urlConn.connect();
                int responseCode = urlConn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inStream = urlConn.getInputStream();
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    int ch;
                    byte[] data;
                    // getContentLength returns -1 when the server sends no length, and that value
                    // reaches the callback unchanged; the array length is the real byte count.
                    int contentLen = urlConn.getContentLength();

                    // Reads one byte per call until end of stream, holding the whole body in
                    // memory.
                    while ((ch = inStream.read()) != -1) {
                        bo.write(ch);
                    }

                    data = bo.toByteArray();
                    // Only a 200 response reaches byteCallback; other statuses and exceptions give
                    // it no call, and exceptions are only logged.
                    if (byteCallback != null) {
                        byteCallback.onBytes(getId(),data, contentLen);
                    }
                    bo.flush();
                    bo.close();
                }
            } catch (Exception e) {
                Log.e("HttpRequest", "E999: getHtmlWithByte Exception:" + e.getMessage());
            } finally {
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
        }

        // Runs for every mode, so a mode 2 caller that also sets callback gets an empty string
        // after the byte result.
        if (this.callback != null) {
            this.callback.onString(getId(), rsp);
        }
    }

    public void setCallback(HttpStringCallback callback) {
        this.callback = callback;
    }

    public interface HttpStringCallback{
        void onString(long id, String rsp);
    }

    public interface HttpBytesCallback{
        void onBytes(long id, byte[] data, int size);
    }
}
