/*
 * Wraps the app's calls to its cloud server: each request method opens a new client or connection,
 * adds an HTTP Basic Authorization header built from the username and password, sends one request
 * to a URL taken from PogoWifiApplication, and hands back the response body as a string. The GET
 * helpers return null on a failure or on a status other than 200. The POST helpers differ from
 * each other, so check each one for what it returns on a non-200 status and on a transport error.
 * login and weather fill the static cookie after a successful read, and every GET helper sends it,
 * so calling login first lets later GETs carry the session. isError and getErrorMessage then read
 * the JSON fields error and message from a returned body.
 */
package com.dallelin.pogowifi.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dallelin.pogowifi.PogoWifiApplication;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.activation.MimetypesFileTypeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudHttpUtil {
    /**
     * Connect and socket timeout in milliseconds (120000 ms, two minutes), used by the helpers
     * that set CoreConnectionPNames parameters; login and weather keep the client defaults, and
     * formUpload sets its own values.
     */
    private static final int outTime = 120000;
    /**
     * Session cookie shared by all callers as name=value; pairs. It starts empty, getCookie
     * replaces it as a whole, and login, get, getToken and weather send it, but none of the POST
     * helpers do.
     */
    private static String cookie = "";

    /**
     * Sends an authenticated GET to the login URL and returns the body only on status 200,
     * otherwise null; a null username or password returns null before any request is made. On
     * success it copies the client's cookies into the static cookie so that later GETs reuse the
     * session. If reading the body throws ParseException, the exception is only logged and the
     * method returns null without storing cookies.
     */
    public static String login(String username, String password) {
        Log.e("", PogoWifiApplication.HOSTLOGIN);
        HttpClient httpClient = null;
        HttpGet httpRequest = null;
        HttpResponse httpResponse = null;
        String result = null;
        if (username == null || password == null) {
            return null;
        }
        httpClient = new DefaultHttpClient();
        httpRequest = new HttpGet(PogoWifiApplication.HOSTLOGIN);
        httpRequest.addHeader("Content-Type", "text/html");
        httpRequest.addHeader("charset", HTTP.UTF_8);
        // Sends whatever getCookie last stored, so a session from an earlier login is also sent on
        // a new login.
        httpRequest.addHeader("Cookie", cookie);
        String credentials = String.format("%s:%s", username, password);
        String base64String;
        try {
            // NO_WRAP keeps the encoded text on one line, because a wrapped or newline-terminated
            // value would break the header; for example a:b encodes to YTpi, which gives the
            // header Basic YTpi.
            base64String = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return null;
        }
        String authheader2 = String.format("Basic %s", base64String);
        httpRequest.addHeader("Authorization", authheader2);

        try {
            httpResponse = httpClient.execute(httpRequest);
            if (httpResponse == null) {
                return null;
            }
            int code = httpResponse.getStatusLine().getStatusCode();
            Log.e("", "---code---" + code);
            if (code != HttpStatus.SC_OK) {
                return null;
            }
            result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            //Save the Cookie for the next time we need to read the data
            CloudHttpUtil.getCookie(httpClient);
            Log.e("", result);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs for the returns inside this try, including the null-response and non-200 ones,
            // so the client's connections are released on those paths.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * forget password
     */
    public static String postForgetPsw(String email) throws IOException {
        // Posts the email as a URL-encoded form field named email. Returns the body on 200, or an
        // empty string for any other status. Network and protocol failures are not caught here and
        // reach the caller as IOException.
        String url = PogoWifiApplication.ForgetUrl;
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, outTime);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, outTime);
        HttpPost post = new HttpPost(url);
        post.addHeader("ACCEPT", "application/text");
        post.addHeader("charset", HTTP.UTF_8);
        post.addHeader("Accept-Charset", "utf-8");
        post.addHeader("contentType", "utf-8");
        HttpResponse res;
        String response = "";
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("email", email));
        // The form is encoded as UTF-8, so user@host is sent as email=user%40host.
        post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
        res = client.execute(post);
        if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity = res.getEntity();
            response = EntityUtils.toString(entity, HTTP.UTF_8);

        }
        return response;

    }

    /**
     * upgrade
     */
    public static String postUpgrade(String username, String password) throws ClientProtocolException, IOException {
        // Sends an authenticated POST with no body to the upgrade URL. Returns the body on 200 and
        // an empty string otherwise. ClientProtocolException and IOException reach the caller,
        // including an UnsupportedEncodingException from getBytes.
        String url = PogoWifiApplication.HOSTUPGRADE;
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, outTime);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, outTime);
        HttpPost post = new HttpPost(url);
        post.addHeader("ACCEPT", "application/text");
        post.addHeader("charset", HTTP.UTF_8);
        post.addHeader("Accept-Charset", "utf-8");
        post.addHeader("contentType", "utf-8");
        HttpResponse res;

        String response = "";
        String credentials = String.format("%s:%s", username, password);
        String base64String = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
        String authheader2 = String.format("Basic %s", base64String);
        post.addHeader("Authorization", authheader2);
        res = client.execute(post);
        if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity = res.getEntity();
            response = EntityUtils.toString(entity, HTTP.UTF_8);

        }
        return response;

    }

    /**
     * Sends an authenticated GET with the shared cookie to the sync URL. Returns the body on 200,
     * and null for null credentials, any other status or a transport failure. A ParseException
     * while reading the body also gives null.
     */
    public static String get(String username, String password) {
        HttpClient httpClient = null;
        HttpGet httpRequest = null;
        HttpResponse httpResponse = null;
        String result = null;
        if (username == null || password == null) {
            return null;
        }
        httpClient = new DefaultHttpClient();
        // HttpGet parses its String argument as a URI, which rejects raw spaces, so each space is
        // first encoded as %20; other characters are left as they are.
        String baseUrl = PogoWifiApplication.HOSTSYNC.replaceAll(" ", "%20");
        httpRequest = new HttpGet(baseUrl);

        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, outTime);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                outTime);
        httpRequest.addHeader("Content-Type", "application/json");
        httpRequest.addHeader("charset", HTTP.UTF_8);
        httpRequest.addHeader("Cookie", cookie);
        String credentials = String.format("%s:%s", username, password);
        String base64String;
        try {
            base64String = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return null;
        }
        String authheader2 = String.format("Basic %s", base64String);
        httpRequest.addHeader("Authorization", authheader2);

        try {
            httpResponse = httpClient.execute(httpRequest);
            if (httpResponse == null) {
                return null;
            }
            int code = httpResponse.getStatusLine().getStatusCode();
            Log.e("", "---code---" + code);
            if (code != HttpStatus.SC_OK) {
                return null;
            }
            try {
                result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result;

    }

    /**
     * Follows the same request flow and return rules as get, but targets the token URL; the body
     * is returned as raw text and is not parsed here.
     */
    public static String getToken(String username, String password) {
        HttpClient httpClient = null;
        HttpGet httpRequest = null;
        HttpResponse httpResponse = null;
        String result = null;
        if (username == null || password == null) {
            return null;
        }
        httpClient = new DefaultHttpClient();
        String baseUrl = PogoWifiApplication.HOSTTOKEN.replaceAll(" ", "%20");
        httpRequest = new HttpGet(baseUrl);

        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, outTime);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                outTime);
        httpRequest.addHeader("Content-Type", "application/json");
        httpRequest.addHeader("charset", HTTP.UTF_8);
        httpRequest.addHeader("Cookie", cookie);
        String credentials = String.format("%s:%s", username, password);
        String base64String;
        try {
            base64String = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return null;
        }
        String authheader2 = String.format("Basic %s", base64String);
        httpRequest.addHeader("Authorization", authheader2);

        try {
            httpResponse = httpClient.execute(httpRequest);
            if (httpResponse == null) {
                return null;
            }
            int code = httpResponse.getStatusLine().getStatusCode();
            Log.e("", "---code---" + code);
            if (code != HttpStatus.SC_OK) {
                return null;
            }
            try {
                result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result;

    }

    /**
     * post method
     */
    public static String post(String username, String password, JSONObject json) {
        // Sends json as a UTF-8 application/json body to the sync URL with Basic auth. Returns the
        // body on 200 and an empty string on any other status. Any exception gives null, and that
        // includes a null json, because json.toString() runs inside the try.
        String url = PogoWifiApplication.HOSTSYNC;
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, outTime);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, outTime);
        HttpPost post = new HttpPost(url);
        post.addHeader("ACCEPT", "application/json");
        post.addHeader("charset", HTTP.UTF_8);
        HttpResponse res;
        String response = "";
        try {
            String credentials = String.format("%s:%s", username, password);
            String base64String;
            try {
                base64String = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                return null;
            }
            String authheader2 = String.format("Basic %s", base64String);
            post.addHeader("Authorization", authheader2);
            StringEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
            entity.setContentEncoding(HTTP.UTF_8);
            entity.setContentType("application/json");
            post.setEntity(entity);
            res = client.execute(post);
            int statusCode = res.getStatusLine().getStatusCode();
            // Logs the status and the reason phrase together, for example 401-->Unauthorized,
            // before the 200 check.
            Log.e("", statusCode + "-->" + res.getStatusLine().getReasonPhrase());
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity resEntity = res.getEntity();
                response = EntityUtils.toString(resEntity, HTTP.UTF_8);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return response;
    }

    /**
     * Posts body as UTF-8 text, to the data URL when isdata is true and to the spec URL otherwise.
     * Returns the response on 200 and an empty string for any other status; transport errors are
     * thrown to the caller.
     */
    public static String postText(String username, String password, String body, boolean isdata) throws ClientProtocolException, IOException {
        String url = "";
        if (isdata) {
            url = PogoWifiApplication.HOSTDATA;
        } else {
            url = PogoWifiApplication.HOSTSPEC;
        }
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, outTime);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, outTime);
        HttpPost post = new HttpPost(url);
        post.addHeader("ACCEPT", "application/text");
        post.addHeader("charset", HTTP.UTF_8);
        post.addHeader("Accept-Charset", "utf-8");
        post.addHeader("contentType", "utf-8");
        HttpResponse res;

        String response = "";
        String credentials = String.format("%s:%s", username, password);
        String base64String = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
        String authheader2 = String.format("Basic %s", base64String);
        post.addHeader("Authorization", authheader2);
        StringEntity entity = new StringEntity(body, HTTP.UTF_8);
        entity.setContentEncoding(HTTP.UTF_8);
        entity.setContentType("application/text");
        post.setEntity(entity);
        res = client.execute(post);
        if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity1 = res.getEntity();
            response = EntityUtils.toString(entity1, HTTP.UTF_8);

        }
        return response;

    }


    /**
     * Uploads files as a single multipart/form-data POST over HttpURLConnection; each map key is
     * the form field name and each value is a local file path. Entries whose path is null or whose
     * file does not exist are skipped, so a request may carry only the closing boundary. Returns
     * the response with a newline after each line, or an empty string if anything throws, because
     * res is set only after the whole body has been read.
     */
    public static String formUpload(String username, String password, Map<String,
            String> fileMap) {
        HttpURLConnection conn = null;
        String BOUNDARY = "---------------------------123821742118716"; //boundary就是request头和上传文件内容的分隔符
        String res = "";
        try {
            URL url = new URL(PogoWifiApplication.HOSTIMAGE);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            // The timeout scales with the map size: three entries give 90000 ms, while an empty
            // map gives 0, which HttpURLConnection treats as no read timeout.
            conn.setReadTimeout(30000 * fileMap.size()); // 读取超时随文件数增加
            conn.setDoOutput(true); // 允许输出
            conn.setDoInput(true);
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("contentType", "utf-8");
            String credentials = String.format("%s:%s", username, password);
            String base64String = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
            String authheader2 = String.format("Basic %s", base64String);
            conn.addRequestProperty("Authorization", authheader2);
            // The boundary in this header must match the one written around each part below, or
            // the server cannot split the body into parts.
            conn.setRequestProperty("Content-Type", "multipart/form-data; " + "boundary=" + BOUNDARY);
            OutputStream out = new DataOutputStream(conn.getOutputStream());
            // 发送图片
            if (fileMap != null) {
                Iterator<Entry<String, String>> iter = fileMap.entrySet().iterator(); // 遍历fileMap
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    String inputName = entry.getKey();
                    String inputValue = entry.getValue();
                    if (inputValue == null) {
                        continue;
                    }
                    File file = new File(inputValue);
                    if (!file.exists()) {
                        System.out.println("图片不存在。");
                        continue;
                    }
                    // 头信息和图片部分
                    String filename = file.getName();
                    // The content type is guessed from the file name, forced to image/png for
                    // names ending in .png, and falls back to application/octet-stream when no
                    // type is found.
                    MimetypesFileTypeMap mtm = new MimetypesFileTypeMap();
                    String contentType = mtm.getContentType(file);
                    if (filename.endsWith(".png")) {
                        contentType = "image/png";
                    }
                    if (contentType == null || contentType.equals("")) {
                        contentType = "application/octet-stream";
                    }
                    StringBuffer strBuf = new StringBuffer();
                    // Each part starts with CRLF, two dashes and the boundary, then its headers
                    // and a blank line; the leading CRLF also ends the previous part's file bytes.
                    strBuf.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
                    strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"; filename=\"" + filename + "\"" + "\r\n");
                    strBuf.append("Content-Type:" + contentType + "\r\n\r\n");

                    // getBytes() without a charset uses the platform default, so how non-ASCII
                    // field or file names are encoded depends on that default.
                    out.write(strBuf.toString().getBytes());

                    //发送文件数据
                    DataInputStream in = new DataInputStream(new FileInputStream(file));
                    int bytes = 0;
                    // Copies the file in 1 KB chunks and writes only the count read each time, so
                    // the last, shorter chunk adds no stray bytes.
                    byte[] bufferOut = new byte[1024];
                    while ((bytes = in.read(bufferOut)) != -1) {
                        out.write(bufferOut, 0, bytes);
                    }
                    in.close();
                }
            }

            // The closing delimiter is the boundary followed by two dashes; without it the
            // multipart body is incomplete.
            byte[] endData = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
            out.write(endData);
            out.flush();
            out.close();
            //读取返回数据
            StringBuffer strBuf = new StringBuffer();
            // getInputStream sends the finished request and throws for error statuses; that lands
            // in the catch below and leaves res empty.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuf.append(line).append("\n");
            }
            res = strBuf.toString();
            reader.close();
        } catch (Exception e) {
            System.out.println("发送POST请求出错。");
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return res;
    }

    /**
     * Treats content as an error when StringUtil.isNull flags it. Otherwise only content
     * containing the text error is parsed as JSON. For example, {"error":false} gives false, while
     * plain text such as no errors found fails to parse and stays true.
     */
    public static boolean isError(String content) {
        boolean isError = true;
        if (StringUtil.isNull(content)) {
            isError = true;
        } else {
            if (content.contains("error")) {
                try {
                    JSONObject obj = new JSONObject(content);
                    // getBoolean throws when the field is missing or cannot be read as a boolean,
                    // and in that case isError keeps its initial true.
                    isError = obj.getBoolean("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                isError = false;
            }
        }
        return isError;
    }

    /**
     * Returns the message field of a JSON body. Returns an empty string when StringUtil.isNull
     * flags the content, when the content is not a JSON object, or when it has no message field.
     */
    public static String getErrorMessage(String content) {
        String msg = "";
        if (StringUtil.isNull(content)) {
            msg = "";
        } else {
            try {
                JSONObject obj = new JSONObject(content);
                msg = obj.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * get cookie
     */
    private static void getCookie(HttpClient httpClient) {
        // The cast holds because both callers, login and weather, pass a DefaultHttpClient created
        // in this class.
        DefaultHttpClient httpClient1 = (DefaultHttpClient) httpClient;
        List<Cookie> cookies = httpClient1.getCookieStore().getCookies();
        StringBuffer sb = new StringBuffer();
        // Appends name=value; for each cookie whose name and value are both non-empty, so cookies
        // a=1 and b=2 give a=1;b=2;. A store with no usable cookies resets cookie to an empty
        // string.
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieName = cookie.getName();
            String cookieValue = cookie.getValue();
            if (TextUtils.isEmpty(cookieName) || TextUtils.isEmpty(cookieValue)) {
                continue;
            }
            sb.append(cookieName + "=");
            sb.append(cookieValue + ";");
        }
        CloudHttpUtil.cookie = sb.toString();
    }

    /**
     * Follows the same flow as login but targets the weather URL: it returns the body only on 200,
     * otherwise null, and refreshes the shared cookie from this client's store after a successful
     * read.
     */
    public static String weather(String username, String password) {
        Log.e("", PogoWifiApplication.HOSTWEATHER);
        HttpClient httpClient = null;
        HttpGet httpRequest = null;
        HttpResponse httpResponse = null;
        String result = null;
        if (username == null || password == null) {
            return null;
        }
        httpClient = new DefaultHttpClient();
        httpRequest = new HttpGet(PogoWifiApplication.HOSTWEATHER);
        httpRequest.addHeader("Content-Type", "text/html");
        httpRequest.addHeader("charset", HTTP.UTF_8);
        httpRequest.addHeader("Cookie", cookie);
        String credentials = String.format("%s:%s", username, password);
        String base64String;
        try {
            base64String = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return null;
        }
        String authheader2 = String.format("Basic %s", base64String);
        httpRequest.addHeader("Authorization", authheader2);

        try {
            httpResponse = httpClient.execute(httpRequest);
            if (httpResponse == null) {
                return null;
            }
            int code = httpResponse.getStatusLine().getStatusCode();
            Log.e("", "---code---" + code);
            if (code != HttpStatus.SC_OK) {
                return null;
            }
            result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            //Save the Cookie for the next time we need to read the data
            CloudHttpUtil.getCookie(httpClient);
            Log.e("", result);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
}
