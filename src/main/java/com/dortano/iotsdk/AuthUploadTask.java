/*
 * Posts one glucose reading as a JSON object to an upload endpoint, run as a Callable on the
 * parser's worker pool. The constructor picks the endpoint, postData builds and sends the body,
 * and call just delegates to it. The JSON text goes through PayloadEncoder.encode before it is
 * written, and the HTTP status is read but not used.
 */
package com.dortano.iotsdk;

import com.dortano.iotsdk.dto.GlucoseData;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

final class AuthUploadTask implements Callable {
    GlucoseData glucoseData;

    AuthUploadTask(GlucoseData data) {
        this.glucoseData = data;
        String envUrl = System.getenv("authURL");
        if (envUrl != null && envUrl.startsWith("http://") && envUrl.endsWith("/wxsdk/upAuth")) {
            authUrl = envUrl;
        }
    }

    private String authUrl = "http://upload.example/wxsdk/upAuth";

    private GlucoseData postData() {

        DataOutputStream wr = null;

        HttpURLConnection urlConn = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"sn\":\"");
            sb.append(glucoseData.getSn());
            sb.append("\",\"deviceId\":\"");
            sb.append(glucoseData.getDeviceId());
            sb.append("\",\"testTime\":\"");
            sb.append(glucoseData.getTestTime());
            // testResult is appended without quotes so it appears as a JSON number, e.g. 12.3.
            sb.append("\",\"testResult\":");
            sb.append(glucoseData.getTestResult());
            sb.append("}");

            byte[] jsonBytes = sb.toString().getBytes();

            String payload = PayloadEncoder.encode(jsonBytes);

            URL url = new URL(authUrl);
            urlConn = (HttpURLConnection) url.openConnection();

            urlConn.setDoOutput(true);
            urlConn.setConnectTimeout(5000);
            urlConn.setReadTimeout(10000);
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            urlConn.setInstanceFollowRedirects(true);

            urlConn.setRequestProperty("Content-Type", "application/json");
            // payload.length() counts chars, and writeBytes below sends one byte per char, so the
            // header matches the bytes written.
            urlConn.setRequestProperty("Content-Length", String.valueOf(payload.length()));

            // 连接，从url.openConnection()至此的配置必须要在connect之前完成
            urlConn.connect();

            wr = new DataOutputStream(urlConn.getOutputStream());
            wr.writeBytes(payload);
            wr.flush();

            // Reading the status makes the request complete; the value is discarded, and any
            // exception is caught below, so call returns null on success or failure.
            urlConn.getResponseCode();
        } catch (Exception e) {
        } finally {
            try {
                if (wr != null) {
                    wr.close();
                }
            } catch (Exception e) {
            }

            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        return null;
    }

    public Object call() {
        return postData();
    }

}
