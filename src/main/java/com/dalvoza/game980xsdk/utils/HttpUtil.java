/*
 * Blocking HTTP helpers built on URLConnection. httpGet sends a GET, httpPost writes param as the
 * raw request body, and both read the response line by line into one string. Any exception,
 * including the IOException getInputStream throws for an HTTP error status, is printed and turned
 * into an empty string, so callers cannot tell a failure from an empty body. Both do network I/O
 * on the calling thread, which on Android must not be the main thread.
 */
package com.dalvoza.game980xsdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class HttpUtil {

    public static String httpGet(String url) {
        String result = "";
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            URLConnection connection = realUrl.openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.connect();
            // Dumps response headers to stdout; for HTTP, the status line appears under the null
            // key.
            Map<String, List<String>> map = connection.getHeaderFields();
            for (String key : map.keySet()) {
                System.out.println(key + "--->" + map.get(key));
            }
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Every line, including the first, gets a leading "\n", so a body "a\nb" comes
                // back as "\na\nb".
                result += "\n" + line;
            }
        } catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            result = "";
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static String httpPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realurl = new URL(url);
            URLConnection conn = realurl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            // For HttpURLConnection, enabling output switches the request method from GET to POST.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // PrintWriter encodes param in the platform default charset, and no Content-Type
            // header is set.
            out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            out.flush();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += "\n" + line;
            }
        } catch (Exception e) {
            System.out.println("发送POST请求出现异常！" + e);
            result = "";
            e.printStackTrace();
        } finally {
            try {
                // The writer is closed before the reader; PrintWriter.close throws no IOException,
                // so the catch only covers in.close.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
