package com.ixviria.sticker.http;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls to the company server; run them off the main thread. Each returns the
 * response body as text, or an empty string when the request fails or the server answers with an
 * error status.
 */
public class HttpWebService {

    /**
     * POSTs body as JSON to url.
     */
    public String callPostDataWS(String url, JSONObject body) {
        return call(url, "POST", body);
    }

    public String callGetServiceSticker(String url, String method) {
        return call(url, method, null);
    }

    /**
     * url already carries a query, so totalPkt is appended as the parameter totalPkt.
     */
    public String callGetCheckWayblPktSticker(String url, String totalPkt, String method) {
        // totalPkt is appended without encoding, so it must already be URL-safe.
        return call(url + "&totalPkt=" + totalPkt, method, null);
    }

    private String call(String url, String method, JSONObject body) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // An unknown method throws ProtocolException, which is an IOException, so the call
            // returns "".
            con.setRequestMethod(method);
            if (body != null) {
                // Must be set before getOutputStream, which otherwise throws.
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // For a 4xx or 5xx status this throws IOException, which is how error replies become
            // "".
            InputStream in = con.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                reply.write(buf, 0, n);
            }
            in.close();
            // Decoded only after all bytes are read, so a multibyte character split across two
            // reads still decodes correctly.
            return reply.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
