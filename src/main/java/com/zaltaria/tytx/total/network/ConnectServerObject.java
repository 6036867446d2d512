/*
 * Sends the app's HTTP calls to one server. Each public method builds a path with query parameters
 * and hands it to one of three helpers: a GET helper, a form POST helper or a multipart upload
 * helper. Every helper returns an IOStatusObject with a status number and, on success, the
 * response body. Status 111 marks a body from a 200 response or from the URL cache, 333 a non-200
 * response, and 222 any thrown exception. The GET helper checks DataDownTool's per-URL cache first
 * when the caller asks to skip the network, and it refreshes that cache after each successful
 * network read. Each helper opens its own connection, blocks until the reply or a timeout, and
 * disconnects in a finally block.
 */
package com.zaltaria.tytx.total.network;

import android.util.Log;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.NetWorkTools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class ConnectServerObject {
    /**
     * Read once when the class initializes. Paths such as "tour/home" are appended to it directly,
     * so the value must end with a separator for them to join correctly.
     */
    public static final String BASE_URL = NetWorkTools.getBaseUrl();

    /**
     * Both timeouts are in milliseconds (20 seconds) and apply to every connection this class
     * opens, so a stalled phase ends in status 222.
     */
    public static final int ConnectTimeout = 20 * 1000;
    public static final int ReadTimeout = 20 * 1000;

    /**
     * Only builds the string and sends no request; id 5 and type 2 give BASE_URL followed by
     * "tour/share?id=5&type=2".
     */
    public static String getShareURL(int id, int type) {
        return BASE_URL + "tour/share?id=" + id + "&type=" + type;
    }

    /**
     * Drains the stream in 1 KB chunks until read returns -1, then closes both streams. It decodes
     * the bytes once at the end with the platform default charset, so a character split across two
     * chunks still decodes whole.
     */
    public static String readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        byte[] data = outStream.toByteArray();
        return new String(data);
    }

    // Masks the password query value before a URL is written to a log
    private static String hidePw(String url) {
        // For "tour/login?type=1&name=a&pw=abc&device=d" this gives "...&pw=***&device=d", since
        // the value is cut at the next ampersand. Only a pw key right after ? or & matches, so
        // "newpw=" is left alone, and null passes through as null.
        return url == null ? null : url.replaceAll("([?&]pw=)[^&]*", "$1***");
    }

    /**
     * Always prefixes BASE_URL; with skipNetwork true, a cached body for the same full URL is
     * returned without a request.
     */
    public IOStatusObject common(String paramaters, boolean skipNetwork) {
        return common(paramaters, true, skipNetwork);
    }

    /**
     * With isWholeLink true, BASE_URL is prepended; with false, paramaters is used as a complete
     * URL, as downloadInfo does.
     */
    private IOStatusObject common(String paramaters, boolean isWholeLink, boolean skipNetwork) {
        IOStatusObject ioStateObject = new IOStatusObject();
        HttpURLConnection connection = null;
        try {
            if (isWholeLink) {
                // The full URL, not the path, is the cache key, so the same path under another
                // base URL misses the cache.
                ioStateObject.url = BASE_URL + paramaters;
            } else {
                ioStateObject.url = paramaters;
            }

            MyApp.saveLog("****rmHome ioStatusObject.url=" + hidePw(ioStateObject.url), "FenceTool.log");
            // The lookup runs on every call, even when the network will be used, and any exception
            // it throws ends in status 222.
            String cacheRaw = DataDownTool.getUrlCache(ioStateObject.url);
            // Both conditions are needed. With skipNetwork false the cache is ignored and later
            // overwritten; with no cached value the request goes out even when skipNetwork is
            // true.
            if (cacheRaw != null && skipNetwork) {  //有缓存优先从缓存中读取
                Log.e("newTest1", "****从缓存读取：" + hidePw(ioStateObject.url.toString()));
                Log.e("newTest1", cacheRaw);
                MyApp.saveLog("****从缓存读取：" + hidePw(ioStateObject.url.toString()), "FenceTool.log");
                MyApp.saveLog("****从缓存读取：" + cacheRaw, "FenceTool.log");

                // A cache hit reports the same 111 as network success, so callers cannot tell the
                // two apart from the status.
                ioStateObject.setStatus(111);
                ioStateObject.setRaw(cacheRaw);
                return ioStateObject;
            } else {
                Log.e("newTest1", "****从网络读取：" + hidePw(ioStateObject.url.toString()));
                MyApp.saveLog("****从网络读取：" + hidePw(ioStateObject.url.toString()), "FenceTool.log");
                URL httpUrl = new URL(ioStateObject.url);
                MyApp.saveLog("url:" + hidePw(httpUrl.toString()),"net.log");
                Log.e("newTest1", hidePw(httpUrl.toString()));
                connection = (HttpURLConnection) httpUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(ConnectTimeout);
                connection.setReadTimeout(ReadTimeout);
                connection.setDoInput(true);
                connection.connect();
                // Blocks until the response headers arrive or the read timeout fires.
                int code = connection.getResponseCode();
                Log.e("responseCode", "" + code);
                if (code == 200) {
                    InputStream is = connection.getInputStream();
                    String raw = ConnectServerObject.readInputStream(is);
                    is.close();

                    ioStateObject.setStatus(111);
                    ioStateObject.setRaw(raw);

                    // Saved only after a 200 response, so error bodies never enter the cache; a
                    // later call with skipNetwork true on this URL gets this body.
                    DataDownTool.saveUrlCache(ioStateObject.url, raw);
                    MyApp.saveLog("****从网络读取：raw = " + raw, "FenceTool.log");
                } else {
                    // On a non-200 response raw stays unset and the body is not read.
                    ioStateObject.setStatus(333);
                }
            }

        } catch (MalformedURLException e) {
            // Every failure, from URL parsing to reading the body, ends in status 222; the three
            // catch clauses differ only in exception type.
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } catch (IOException e) {
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } catch (Exception e) {
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } finally {
            // Runs after the cache return too; on a cache hit connection is still null, so nothing
            // is disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ioStateObject;
    }

    /**
     * Separates the parts of the upload body. It must match the value in the Content-Type header,
     * and the closing delimiter adds two trailing dashes.
     */
    private static final String BOUNDARY = "1817Zx2asxYalYwS29nFSULO85Nq-PfSCSl";

    /**
     * Sends one file as a multipart POST to BASE_URL plus paramaters, with credentials in the
     * query string and only the file in the body. Status handling matches the GET helper, but
     * nothing is cached.
     */
    private IOStatusObject commonFilePost(String paramaters, File file) {
        IOStatusObject ioStateObject = new IOStatusObject();
        HttpURLConnection connection = null;
        try {
            URL httpUrl = new URL(BASE_URL + paramaters);
            Log.e("test", hidePw(httpUrl.toString()));
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(ConnectTimeout);
            connection.setReadTimeout(ReadTimeout);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream output = connection.getOutputStream();
            DataOutputStream dataOS = new DataOutputStream(output);
            // The body order is fixed: opening delimiter, part headers, an empty line, the raw
            // bytes, then CRLF and the closing delimiter. Without the empty line, the server would
            // read the headers as content.
            dataOS.writeBytes("--" + BOUNDARY + "\r\n");
            dataOS.writeBytes("Content-Disposition: form-data; " + "name=\"data\"; filename=\""
                    + URLEncoder.encode(file.getName(), "UTF-8") + "\"" + "\r\n");
            // Every upload is labelled JPEG whatever the file holds.
            dataOS.writeBytes("Content-Type: image/jpeg" + "\r\n");
            dataOS.writeBytes("\r\n");
            // The whole file is loaded into memory before writing, so memory use grows with file
            // size.
            dataOS.write(ConnectServerObject.this.getBytes(file));
            dataOS.writeBytes("\r\n");
            dataOS.writeBytes("--" + BOUNDARY + "--" + "\r\n");
            dataOS.writeBytes("\r\n");

            // Asking for the response code finishes sending the body and waits for the reply.
            int code = connection.getResponseCode();
            Log.e("responseCode", "" + code);
            if (code == 200) {
                InputStream is = connection.getInputStream();
                String raw = ConnectServerObject.readInputStream(is);
                Log.e("test", "" + raw);
                is.close();

                ioStateObject.setStatus(111);
                ioStateObject.setRaw(raw);
            } else {
                ioStateObject.setStatus(333);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } catch (IOException e) {
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } catch (Exception e) {
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ioStateObject;

    }

    /**
     * Posts paramaters as the raw request body of key=value pairs to BASE_URL plus paramURL, and
     * never reads or writes the URL cache.
     */
    private IOStatusObject commonPost(String paramURL, String paramaters) {
        IOStatusObject ioStateObject = new IOStatusObject();
        HttpURLConnection connection = null;
        try {
            URL httpUrl = new URL(BASE_URL + paramURL);
            Log.e("test", httpUrl.toString());
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(ConnectTimeout);
            connection.setReadTimeout(ReadTimeout);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            OutputStream output = connection.getOutputStream();
            // Converted with the platform default charset. Any value that can contain & or = must
            // already be URL-encoded, as comment does for its text.
            output.write(paramaters.getBytes());
            connection.connect();
            int code = connection.getResponseCode();
            Log.e("responseCode", "" + code);
            if (code == 200) {
                InputStream is = connection.getInputStream();
                String raw = ConnectServerObject.readInputStream(is);
                Log.e("test", "" + raw);
                is.close();

                ioStateObject.setStatus(111);
                ioStateObject.setRaw(raw);
            } else {
                ioStateObject.setStatus(333);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } catch (IOException e) {
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } catch (Exception e) {
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ioStateObject;
    }

    /**
     * Reads the file into memory in 1 KB chunks; a missing file throws, which commonFilePost turns
     * into status 222.
     */
    private byte[] getBytes(File f) throws Exception {
        FileInputStream in = new FileInputStream(f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public IOStatusObject downloadInfo(int id, int type) {
        // The download server string is a format filled with id and then type, so it needs two
        // integer placeholders in that order. The result is used as a complete URL, and a cached
        // body is preferred.
        String strDURL = String.format(NetWorkTools.getDownloadServerUrl(), id, type);
        Log.e("zhouxi", "test:" + strDURL);
        return this.common(strDURL, false, true);
    }

    /**
     * 当月精品推荐接口
     */
    public IOStatusObject rmHome(int month, String name, String lat, String lng, boolean isSkipNetwork) {
        // Null arguments become empty strings, so the query never carries the text "null".
        String pName = "";
        String pLat = "";
        String pLng = "";
        if(name!=null){
            pName = name;
        }
        if(lat!=null){
            pLat = lat;
        }
        if(lng!=null){
            pLng = lng;
        }
        // When the stored latitude shift is above 0.01 in either direction, all three values are
        // replaced together by the city and shifted coordinates. A shift of -0.02 overrides the
        // arguments, while 0.005 keeps them.
        if (Math.abs(DefinitionAdv.getLocationShiftLat()) > 0.01) {
            pName = DefinitionAdv.getCityString();
            pLat = "" + DefinitionAdv.getDShiftLat();
            pLng = "" + DefinitionAdv.getDShiftLng();
        }
        String url = "tour/RmHome?month=%d&name=%s&lat=%s&lng=%s";
        // Only the name is URL-encoded, with the platform default charset. Month 3, empty name,
        // lat "30.1" and lng "120.2" give "tour/RmHome?month=3&name=&lat=30.1&lng=120.2".
        url = String.format(url, month, URLEncoder.encode(pName), pLat, pLng);
        Log.e("FenceTool", "****rmHome " + url);
        MyApp.saveLog("****rmHome " + url, "FenceTool.log");
        return this.common(url, isSkipNetwork);
    }

    public IOStatusObject destination(int id, int page) {
        String url = "tour/destination?id=%d&page=%d";
        url = String.format(url, id, page);
        // The true here is skipNetwork, so a cached page is returned when one exists.
        return this.common(url, true);
    }

    public IOStatusObject commentList(int id, int type, int page) {
        String url = "tour/commentlist?&id=%d&type=%d&page=%d";
        url = String.format(url, id, type, page);
        // With false the network is always read, so each call fetches fresh comments and refreshes
        // the cache.
        return this.common(url, false);
    }

    public IOStatusObject comment(int id, int o_type, int u_type, String name, String pw, String comment) {
        // Only the comment text is encoded; name and pw go in as given.
        comment = URLEncoder.encode(comment);
        String url = "id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&comment=%s";
        url = String.format(url, id, o_type, u_type, name, pw, comment);
        // Sent in the POST body instead of the query string.
        return this.commonPost("tour/comment", url);
    }

    // /reset_pw?phone=&zone=&pw=&code=
    public IOStatusObject resetPw(String phone, String zone, String pw, String code) {
        String url = "tour/reset_pw?phone=%s&zone=%s&pw=%s&code=%s";
        // Values are inserted as given, so callers must pass strings that are already valid inside
        // a query.
        url = String.format(url, phone, zone, pw, code);
        return this.common(url, false);
    }

    // /sms_vervify?phone=&zone&key=&code=
    public IOStatusObject smsVervify(String phone, String zone, String key, String code) {
        String url = "tour/sms_vervify?phone=%s&zone=%s&key=%s&code=%s";
        url = String.format(url, phone, zone, key, code);
        return this.common(url, false);
    }

    public IOStatusObject collectRouteLine(int routeLineId, int u_type, String name, String password) {
        // Route lines use object type 7 with the shared collect request.
        return addCollect(routeLineId, 7, u_type, name, password);
    }

    public IOStatusObject removeCollectRouteLine(int routeLineId, int u_type, String name, String password) {
        return removeCollect(routeLineId, 7, u_type, name, password);
    }

    /**
     * One endpoint serves both add and remove: action 1 adds and 0 removes, as the two wrappers
     * below pass.
     */
    private IOStatusObject collect(int id, int o_type, int u_type, String name, String pw,
                                   int action) {
        String param = "tour/collect?id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&action=%d";
        param = String.format(param, id, o_type, u_type, name, pw, action);
        return this.common(param, false);
    }

    public IOStatusObject addCollect(int id, int o_type, int u_type, String name, String pw) {
        return collect(id, o_type, u_type, name, pw, 1);
    }

    public IOStatusObject removeCollect(int id, int o_type, int u_type, String name, String pw) {
        return collect(id, o_type, u_type, name, pw, 0);
    }

    /**
     * Credentials travel in the query string, while the image goes in the multipart body built by
     * commonFilePost.
     */
    public IOStatusObject head_upload(int u_type, String name, String pw, File file) {
        String param = "tour/head_upload?u_type=%d&name=%s&pw=%s";
        param = String.format(param, u_type, name, pw);
        return this.commonFilePost(param, file);
    }

    public IOStatusObject getCollectList(int o_type, String name, String pw) {
        String param = "tour/collectlist?u_type=%d&name=%s&pw=%s";
        // The o_type argument is sent as the u_type parameter.
        param = String.format(param, o_type, name, pw);
        return this.common(param, false);
    }

    public IOStatusObject modifyAlias(int type, String name, String pw, String newAlias) {
        try {
            // Java platforms always support UTF-8, so this catch is not reached and the alias is
            // always encoded.
            newAlias = URLEncoder.encode(newAlias, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Nulls for the other fields leave them out of the query, so only the alias is sent for
        // change.
        return modifyUserInfo(type, name, pw, null, newAlias, null, null, null);
    }

    public IOStatusObject modifyUserInfo(int type, String name, String pw,
                                         String device, String alias, String address, String email, String head) {
        // Returns null without a request when name or pw is null, so callers must check for null
        // before reading the status.
        if (name != null && pw != null) {
            StringBuilder param = new StringBuilder("tour/user?");
            param.append("type=" + type);
            param.append("&name=" + name);
            param.append("&pw=" + pw);
            // Each optional field is appended only when non-null and is not encoded here;
            // modifyAlias encodes the alias before calling.
            if (device != null) {
                param.append("&device=" + device);
            }
            if (alias != null) {
                param.append("&alias=" + alias);
            }
            if (address != null) {
                param.append("&address=" + address);
            }
            if (email != null) {
                param.append("&email=" + email);
            }
            if (head != null) {
                param.append("&head=" + head);
            }
            return this.common(param.toString(), false);
        } else {
            return null;
        }
    }

    public IOStatusObject useMobileLogout(String mobile, String pw, String device) {
        return this.logout(1, mobile, pw, device);
    }

    public IOStatusObject logout(int type, String name, String pw, String device) {
        // Logout and login share one endpoint and differ only in status=0 versus status=1.
        String param = "tour/login?type=%d&name=%s&pw=%s&device=%s&status=0";
        param = String.format(param, type, name, pw, device);
        return this.common(param, false);
    }

    public IOStatusObject useMobileLogin(String mobile, String pw, String device) {
        return this.login(1, mobile, pw, device);
    }

    public IOStatusObject login(int type, String name, String pw, String device) {
        String param = "tour/login?type=%d&name=%s&pw=%s&device=%s&status=1";
        param = String.format(param, type, name, pw, device);
        return this.common(param, false);
    }

    // /verify?zone&phone=
    public IOStatusObject verifyPhone(String zone, String phone) {
        String url = "tour/verify?zone=%s&phone=%s";
        url = String.format(url, zone, phone);
        return this.common(url, false);
    }

    // tour/register?phone=&zone&pw=&device=&key=&code=
    public IOStatusObject register(String phone, String zone, String pw, String device, String key,
                                   String code) {
        String url = "tour/register?phone=%s&zone=%s&pw=%s&device=%s&key=%s&code=%s";
        url = String.format(url, phone, zone, pw, device, key, code);
        return this.common(url, false);
    }

    /**
     * 检索城市
     */
    public IOStatusObject getIndexRecommendCitys() {
        // With skipNetwork true, a cached city list is returned without a request.
        return this.common("tour/city", true);
    }

    public IOStatusObject getIndexRecommendScenes() {
        return this.common("tour/scene", true);
    }

    public IOStatusObject getIndexRecommendScenesWithPage(int page) {
        return this.common("tour/scene?page=" + page, false);
    }

    public IOStatusObject getIndexRecommendScenes(int mapkey) {
        return this.common("tour/scene?id=" + mapkey, false);
    }

    public IOStatusObject getIndexRecommendThemes() {
        // With false, this always fetches from the network.
        return this.common("tour/rm_subject_list", false);
    }

    public IOStatusObject getRecommendMonthCitys(int page, int month) {
        return this.common("tour/rm_month_city?page=" + page + "&month=" + month, false);
    }

    /**
     * Repeats the GET path of common without the cache: every call goes to the network, and the
     * result is neither read from nor written to DataDownTool.
     */
    public IOStatusObject getTopPictures() {
        IOStatusObject ioStateObject = new IOStatusObject();
        HttpURLConnection connection = null;
        try {
            URL httpUrl = new URL(BASE_URL + "tour/home");
            Log.e("test", httpUrl.toString());
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(ConnectTimeout);
            connection.setReadTimeout(ReadTimeout);
            connection.setDoInput(true);
            connection.connect();
            int code = connection.getResponseCode();
            Log.e("responseCode", "" + code);
            if (code == 200) {
                InputStream is = connection.getInputStream();
                String raw = ConnectServerObject.readInputStream(is);
                is.close();

                ioStateObject.setStatus(111);
                ioStateObject.setRaw(raw);
            } else {
                ioStateObject.setStatus(333);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } catch (IOException e) {
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } catch (Exception e) {
            e.printStackTrace();
            ioStateObject.setStatus(222);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ioStateObject;
    }

    /**
     * In single-scene mode this returns extra parameters that start with &, so they can follow an
     * existing parameter. In other modes it returns an empty string and the URL is unchanged.
     */
    public String getMoreInfo() {
        String info = "";
        int curType = GlobalParam.getCurrentAppType();
        if(curType == GlobalParam.App_Type_Single_Mode){
            info = "&p_id="+GlobalParam.getInstance().getAppMainSceneId() +
                    "&p_type="+GlobalParam.getInstance().getAppMainSceneType();
        }
        return info;
    }

    public IOStatusObject search(String name, Integer number) {
        // Name "abc" in single mode with scene id 4 and type 2 gives
        // "tour/search?name=abc&p_id=4&p_type=2"; a non-null number then adds "&num=".
        String url = "tour/search?name=" + URLEncoder.encode(name) + getMoreInfo();
        if (number != null) {
            url = url + "&num=" + number;
        }
        return this.common(url, true);
    }

    public IOStatusObject search(String name) {
        return search(name, null);
    }

    public IOStatusObject getRouteLine(int page) {
        return getRouteLine(page, null);
    }

    public IOStatusObject getRouteLineUseId(int id) {
        String url = "tour/RouteLine?id=" + id;
        return this.common(url, false);
    }

    public IOStatusObject getRouteLine(int page, Integer place) {
        String url = "tour/RouteLine?page=" + page;
        // A null place leaves the filter out, which is how getRouteLine(page) lists routes without
        // a place.
        if (place != null) {
            url = url + "&place=" + place;
        }
        return this.common(url, true);
    }

    public IOStatusObject getLineParam(String id) {
        String url = "tour/LineParam?id=" + id;
        return this.common(url, true);
    }

    public IOStatusObject getCity(int place) {
        // Defaults to the first page.
        return this.getCity(place, 1);
    }

    public IOStatusObject getCity(int place, int page) {
        String url = "tour/city?place=" + place + "&page=" + page;
        return this.common(url, true);
    }

    public IOStatusObject getRecommendCityUseThemeID(int themeID, int page) {
        String url = "tour/rm_subject_city?page=" + page + "&type=" + themeID;
        return this.common(url, true);
    }

    public IOStatusObject getCityInfoUseID(int id) {
        String url = "tour/city_info?id=" + id;
        return this.common(url, true);
    }

    public IOStatusObject getSceneInfoUseID(int id) {
        String url = "tour/scene?s_id=" + id;
        return this.common(url, false);
    }

    public IOStatusObject addBeen(int id, int fromType) {
        String addBeen = "tour/addBeen?id=%d&type=%d";
        addBeen = String.format(addBeen, id, fromType);
        return this.common(addBeen, false);
    }

    public IOStatusObject audiodowninfo(boolean isSkipNetWork) {
        String url = "tour/audiodowninfo";
        int curType = GlobalParam.getCurrentAppType();
        // The query is added only outside world mode and only when a main tour exists; otherwise
        // the bare path is requested. isSkipNetWork then decides whether a cached body wins.
        if (curType != GlobalParam.App_Type_World_Mode) {
            ITourData tourData = MyApp.getInstance().getMainTourData();
            if (tourData != null) {
                url = url + "?id=" + tourData.getId() + "&type=" + tourData.getTourType();
            }
        }
        return this.common(url, isSkipNetWork);
    }
}
