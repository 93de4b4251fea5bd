/*
 * Each public method names an endpoint, packs its arguments with params and passes them to get,
 * post or upload, which all lead to request. request resolves the full URL and reads the stored
 * token on the caller's thread, then queues call on a shared pool of three threads. call performs
 * the blocking HttpURLConnection exchange and turns good answers, I/O failures, missing files and
 * unparsable bodies alike into a BaseBean. That bean is posted through mainHandler to the
 * handler's onRequestCallback, and the handler's getType decides how the body is parsed. The
 * single instance, its pool and its handler are shared by every caller.
 */
package com.ralvovo.gulou.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.FileUploadBean;
import com.ralvovo.gulou.bean.FileUploadBeanNew;
import com.ralvovo.gulou.bean.OrderBean;
import com.ralvovo.gulou.bean.PrepayBean;
import com.ralvovo.gulou.manager.UserManager;
import com.ralvovo.gulou.storage.JDStorage;
import com.ralvovo.gulou.utils.pay.PayUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The hospital API client. Every request runs on a background thread and its answer, the envelope
 * {success, infoCode, message, data}, reaches the handler on the main thread. Paths are relative to
 * the setting api_base_url (HIS paths to his_base_url); the logged-in user's token goes with every
 * request in the "token" header, so the server knows whose consults, messages and cards are meant.
 */
public class JDHttpClient {
    /** infoCode of an answer that never came: no connection, or a body that is not the envelope. */
    public static final int CODE_NETWORK_ERROR = -1;
    /**
     * Encodes form bodies and multipart headers and decodes response bodies.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Created lazily under getInstance's lock.
     */
    private static JDHttpClient instance;

    /**
     * At most three requests run at once; further ones wait in the pool's queue in the order they
     * were submitted.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever pool thread finished.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JDHttpClient() {
    }

    /**
     * synchronized so two threads asking first at the same time get the same instance.
     */
    public static synchronized JDHttpClient getInstance() {
        if (instance == null) {
            instance = new JDHttpClient();
        }
        return instance;
    }

    /**
     * The API server's address without the trailing slash (setting api_base_url), e.g.
     * http://127.0.0.1:8786. Relative image and voice paths ("/attached/...") and the H5 pages are
     * under it.
     */
    public static String getHost() {
        String base = JDStorage.getInstance().getContext().getString(R.string.api_base_url);
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    // ---- account

    public void requestLogin(Context c, String phone, String password, String packageName, JDHttpResponseHandler<String> h) {
        post(c, "user/login", params("phone", phone, "password", password, "packageName", packageName), h);
    }

    /** Sends an SMS code to the phone (register, reset password, bind phone). */
    public void requestVerifyCode(Context c, String phone, JDHttpResponseHandler<String> h) {
        post(c, "user/verifyCode", params("phone", phone), h);
    }

    public void requestRegister(Context c, String phone, String verifyCode, String password, String rePassword, JDHttpResponseHandler<String> h) {
        post(c, "user/register", params("phone", phone, "verifyCode", verifyCode, "password", password, "rePassword", rePassword), h);
    }

    public void requestPswReset(Context c, String phone, String newPassword, String verifyCode, JDHttpResponseHandler<String> h) {
        post(c, "user/resetPassword", params("phone", phone, "password", newPassword, "verifyCode", verifyCode), h);
    }

    /** QQ or WeChat login; infoCode 201 means the account has no phone bound yet. */
    public void requestOauthLogin(Context c, String accessToken, String openid, String loginType, JDHttpResponseHandler<String> h) {
        post(c, "user/oauthLogin", params("accessToken", accessToken, "openid", openid, "loginType", loginType), h);
    }

    public void requestOauthBind(Context c, String accessToken, String openid, String verifyCode, String phone, String loginType, String appId, JDHttpResponseHandler<String> h) {
        post(c, "user/oauthBind", params("accessToken", accessToken, "openid", openid, "verifyCode", verifyCode,
                "phone", phone, "loginType", loginType, "appId", appId), h);
    }

    /** Changes the user's password (ModifyPwdActivity); the server checks the current one. */
    public void requestModifyPwd(Context c, String userId, String oldPassword, String newPassword, JDHttpResponseHandler<String> h) {
        post(c, "user/modifyPassword", params("userId", userId, "oldPassword", oldPassword, "password", newPassword), h);
    }

    /**
     * userId and sex are sent as their decimal text; a null nickName, imgUrl, userSign or birthDay
     * is left out of the request instead of being sent empty.
     */
    public void requestUpdateUserInfo(Context c, Long userId, String nickName, int sex, String imgUrl, String userSign, String birthDay, JDHttpResponseHandler<String> h) {
        post(c, "user/update", params("userId", userId, "nickName", nickName, "sex", sex, "imgUrl", imgUrl,
                "userSign", userSign, "birthDay", birthDay), h);
    }

    /** Uploads the avatar; data.filePath is its address. */
    public void requestUpload(Context c, File file, JDHttpResponseHandler<FileUploadBeanNew> h) {
        // The avatar goes as a single part named "file"; reqSendConsult uses the part name "files"
        // instead.
        upload(c, "file/upload", params(), "file", Collections.singletonList(file), h);
    }

    // ---- hospital binding

    public void requestHospitals(Context c, Double lng, Double lat, JDHttpResponseHandler<String> h) {
        get(c, "hospital/list", params("lng", lng, "lat", lat), h);
    }

    public void reqBindHospital(Context c, long hospitalId, String visitCard, String idNo, String realName, JDHttpResponseHandler<String> h) {
        // hospitalId is sent as its decimal text; a null visitCard, idNo or realName is omitted.
        post(c, "hospital/bind", params("hospitalId", hospitalId, "visitCard", visitCard, "idNo", idNo, "realName", realName), h);
    }

    /** The user's bound hospital and visit card. */
    public void requesthospitalBind(Context c, String userId, JDHttpResponseHandler<String> h) {
        get(c, "hospital/bindInfo", params("userId", userId), h);
    }

    public void unBindHospital(Context c, long hospitalId, String idNo, String visitCard, JDHttpResponseHandler<String> h) {
        post(c, "hospital/unbind", params("hospitalId", hospitalId, "idNo", idNo, "visitCard", visitCard), h);
    }

    // ---- home

    public void requestBannerList(Context c, JDHttpResponseHandler<String> h) {
        get(c, "home/banners", params(), h);
    }

    public void requestFuncList(Context c, JDHttpResponseHandler<String> h) {
        get(c, "home/functions", params(), h);
    }

    /**
     * A null hospitalId leaves the parameter out, so the query has no hospitalId at all.
     */
    public void requestKnowLedgeTypes(Context c, Long hospitalId, JDHttpResponseHandler<String> h) {
        get(c, "knowledge/types", params("hospitalId", hospitalId), h);
    }

    /** Today's knowledge, grouped by type. */
    public void requestTodayTask(Context c, Long hospitalId, JDHttpResponseHandler<String> h) {
        get(c, "knowledge/today", params("hospitalId", hospitalId), h);
    }

    public void requestKnowLedgesByType(Context c, Long hospitalId, JDHttpResponseHandler<String> h) {
        get(c, "knowledge/list", params("hospitalId", hospitalId), h);
    }

    /** A server setting by key: data is {value, comment}. */
    public void requestBBSURL(Context c, String key, JDHttpResponseHandler<String> h) {
        get(c, "config", params("key", key), h);
    }

    /** The forum token, from the absolute URL the forum setting names. */
    public void requestBBSToken(Context c, String url, JDHttpResponseHandler<String> h) {
        get(c, url, params(), h);
    }

    /** The latest forum topics, from the absolute URL the forum setting names. */
    public void requestBBSList(Context c, String url, JDHttpResponseHandler<String> h) {
        get(c, url, params(), h);
    }

    // ---- doctors and consults

    /** One page of a hospital's doctors; keyword (name, skill or title) and departmentId may be null. */
    public void requestDocList(Context c, String hospitalId, String keyword, int page, int pageSize, String departmentId, JDHttpResponseHandler<String> h) {
        get(c, "doctor/list", params("hospitalId", hospitalId, "keyword", keyword, "pageNum", page, "pageSize", pageSize,
                "departmentId", departmentId), h);
    }

    /**
     * The page number is sent under the key pageNum, as in the other paged requests.
     */
    public void requestDocReview(Context c, String doctorId, int page, int pageSize, JDHttpResponseHandler<String> h) {
        get(c, "doctor/reviews", params("doctorId", doctorId, "pageNum", page, "pageSize", pageSize), h);
    }

    /** The doctors the user follows. */
    public void requestAttDoc(Context c, String userId, int page, int pageSize, JDHttpResponseHandler<String> h) {
        get(c, "doctor/followed", params("userId", userId, "pageNum", page, "pageSize", pageSize), h);
    }

    /** imageList: uploaded paths joined by commas. data is {id}. */
    public void reqAddNewConsult(Context c, String content, String doctorId, String patientName, String age, String imageList, JDHttpResponseHandler<String> h) {
        // patientName goes under the key "name", not "patientName".
        post(c, "consult/add", params("content", content, "doctorId", doctorId, "name", patientName, "age", age, "imageList", imageList), h);
    }

    public void reqUpdateConsult(Context c, String consultId, String content, String imageList, JDHttpResponseHandler<String> h) {
        // consultId goes under the key "id".
        post(c, "consult/update", params("id", consultId, "content", content, "imageList", imageList), h);
    }

    /** A consult with its images or voice in one multipart request; data is {consultId}. */
    public void reqSendConsult(Context c, String doctorId, String content, String doctorName, String consultId, List<File> files, JDHttpResponseHandler<String> h) {
        // The text fields are written before the file parts, and a null consultId is left out of
        // the form.
        upload(c, "consult/send", params("doctorId", doctorId, "content", content, "doctorName", doctorName, "consultId", consultId),
                "files", files, h);
    }

    /** Uploads an image or voice clip; data[0].path is its path on the server. */
    public void reqUploadPhoto(Context c, File file, JDHttpResponseHandler<List<FileUploadBean>> h) {
        upload(c, "file/uploadPhoto", params(), "file", Collections.singletonList(file), h);
    }

    /** One page of the user's consults; currentStatus (one status or several joined by commas) may be empty for all. */
    public void reqNewConList(Context c, int page, int pageSize, String currentStatus, JDHttpResponseHandler<String> h) {
        get(c, "consult/list", params("pageNum", page, "pageSize", pageSize, "currentStatus", currentStatus), h);
    }

    public void reqDelConsult(Context c, String consultId, JDHttpResponseHandler<String> h) {
        // The consult is named by the key "id", as in reqUpdateConsult.
        post(c, "consult/delete", params("id", consultId), h);
    }

    /** The patient's review of the doctor who answered the consult. */
    public void reqSubReview(Context c, String consultId, String doctorId, String content, int star, JDHttpResponseHandler<String> h) {
        post(c, "consult/review", params("consultId", consultId, "doctorId", doctorId, "content", content, "star", star), h);
    }

    public void reqSendFeedBack(Context c, String consultId, String content, int star, JDHttpResponseHandler<String> h) {
        post(c, "consult/feedback", params("consultId", consultId, "content", content, "star", star), h);
    }

    // ---- messages

    public void requestMsgGroup(Context c, String userId, JDHttpResponseHandler<String> h) {
        get(c, "message/groups", params("userId", userId), h);
    }

    /**
     * type and the paging numbers are sent as decimal text; a null userId is omitted.
     */
    public void requestMsgList(Context c, String userId, int type, int page, int pageSize, JDHttpResponseHandler<String> h) {
        get(c, "message/list", params("userId", userId, "type", type, "pageNum", page, "pageSize", pageSize), h);
    }

    /** ids joined by commas. */
    public void requestReadMsg(Context c, String ids, JDHttpResponseHandler<String> h) {
        post(c, "message/read", params("ids", ids), h);
    }

    /** ids joined by commas. */
    public void requestDelMsg(Context c, String ids, JDHttpResponseHandler<String> h) {
        post(c, "message/delete", params("ids", ids), h);
    }

    // ---- payment

    public void reqOrder(Context c, String orderId, JDHttpResponseHandler<OrderBean> h) {
        get(c, "order/get", params("orderId", orderId), h);
    }

    /** The signed Alipay order string for the consult objectId, paid under tradeNo. */
    public void reqGetAlippCharge(Context c, String objectId, String tradeNo, JDHttpResponseHandler<String> h) {
        post(c, "pay/alipay/charge", params("objectId", objectId, "tradeNo", tradeNo), h);
    }

    /** WeChat prepay parameters for the consult objectId. */
    public void getPerPayId(Context c, String phone, String objectId, JDHttpResponseHandler<PrepayBean> h) {
        post(c, "pay/wechat/prepay", params("phone", phone, "objectId", objectId), h);
    }

    /** Whether tradeNo is paid; data is the paid consult's id. */
    public void getPayResult(Context c, String tradeNo, PayUtils.EPayType payType, JDHttpResponseHandler<String> h) {
        get(c, "pay/result", params("tradeNo", tradeNo, "payType", payType == null ? null : payType.name()), h);
    }

    // ---- hospital information system

    /** A form POST to path under his_base_url, e.g. "HospitalWebService/HISAPI/payHISReg.do". */
    public <T> void reqHisRest(Context c, String path, Map<String, Object> params, JDHttpResponseHandler<T> h) {
        request(c, "POST", base(c, R.string.his_base_url) + path, params, null, null, h);
    }

    // ---- transport

    /** A base-URL setting, ending in "/". */
    private static String base(Context c, int settingId) {
        String base = c.getString(settingId);
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * Expects alternating String keys and values, an even count, since keyValues[i + 1] is read
     * for each key. Null values are skipped, so params("lng", null, "lat", 31.2) gives {lat=31.2}.
     * LinkedHashMap keeps the pairs' order in the query or body.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    private <T> void get(Context c, String path, Map<String, Object> params, JDHttpResponseHandler<T> h) {
        request(c, "GET", path, params, null, null, h);
    }

    private <T> void post(Context c, String path, Map<String, Object> params, JDHttpResponseHandler<T> h) {
        request(c, "POST", path, params, null, null, h);
    }

    private <T> void upload(Context c, String path, Map<String, Object> params, String fileField, List<File> files, JDHttpResponseHandler<T> h) {
        // get, post and upload differ only in the method and whether files are sent; a non-null
        // file list switches the body to multipart.
        request(c, "POST", path, params, fileField, files, h);
    }

    private <T> void request(Context c, final String method, String path, final Map<String, Object> params,
                             final String fileField, final List<File> files, final JDHttpResponseHandler<T> h) {
        // Storage is set up with the given context before getInstance is used to read the token.
        JDStorage.init(c);
        // Absolute URLs, such as the forum addresses, pass through unchanged; anything else is
        // appended to api_base_url.
        final String url = path.startsWith("http://") || path.startsWith("https://") ? path
                : base(c, R.string.api_base_url) + path;
        // The token is read when the request is queued, so a login that finishes later does not
        // change this request's header. The empty default means no token header is sent.
        final String token = JDStorage.getInstance().getStringValue(UserManager.KEY_TOKEN, "");
        // The handler's type is captured here and used by fastjson on the pool thread to build
        // BaseBean<T>.
        final Type type = h.getType();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // call maps I/O errors, missing files and unparsable bodies to a failure bean, so
                // in those cases the handler receives a result instead of an exception.
                final BaseBean<T> result = call(method, url, token, params, fileField, files, type);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        h.onRequestCallback(result);
                    }
                });
            }
        });
    }

    private static <T> BaseBean<T> call(String method, String url, String token, Map<String, Object> params,
                                        String fileField, List<File> files, Type type) {
        // Every file is checked before connecting; the first missing or non-regular file fails the
        // request with CODE_NETWORK_ERROR and nothing is sent.
        if (files != null) {
            for (File f : files) {
                if (f == null || !f.isFile()) {
                    return failure(CODE_NETWORK_ERROR, "文件不存在：" + (f == null ? "" : f.getName()));
                }
            }
        }
        HttpURLConnection conn = null;
        try {
            String form = encode(params);
            boolean isGet = "GET".equals(method);
            // For GET the form becomes the query, joined with "&" if the URL already has "?". For
            // example, "lng=118.7&lat=32.0" gives ".../hospital/list?lng=118.7&lat=32.0". An empty
            // form leaves the URL as it is; POST sends the form in the body.
            String target = isGet && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url;
            conn = (HttpURLConnection) new URL(target).openConnection();
            // A connect or read timeout throws an IOException and ends in the network-failure
            // message below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("token", token);
            }
            if (!isGet) {
                conn.setDoOutput(true);
                // Without files the form is URL-encoded into the body; an upload with an empty
                // file list still goes multipart with only the text parts.
                if (files == null) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.getBytes(UTF8));
                    out.close();
                } else {
                    writeMultipart(conn, params, fileField, files);
                }
            }
            int code = conn.getResponseCode();
            // Status 400 and above is read from the error stream, which can be null, giving an
            // empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : new String(readAll(in), UTF8);
            try {
                // Any body that parses into a bean is returned, even with an HTTP error status, so
                // a server's own envelope and message reach the handler.
                BaseBean<T> bean = JSON.parseObject(body, type);
                if (bean != null) {
                    return bean;
                }
            } catch (RuntimeException e) {
                // An unparsable body with status below 400 gets the parse-error message; with 400
                // and above it falls through to the HTTP status message.
                if (code < 400) {
                    return failure(CODE_NETWORK_ERROR, "数据解析错误");
                }
            }
            // infoCode is the HTTP status from 400 up and CODE_NETWORK_ERROR otherwise; for
            // example, a 500 HTML page gives infoCode 500.
            return failure(code < 400 ? CODE_NETWORK_ERROR : code, "服务器错误（HTTP " + code + "）");
        } catch (IOException e) {
            // This also catches a failure to read an upload file while writing the multipart body.
            return failure(CODE_NETWORK_ERROR, "网络连接失败，请检查网络设置");
        } finally {
            if (conn != null) {
                // Runs on every path once a connection exists, including early returns from the
                // parse branch.
                conn.disconnect();
            }
        }
    }

    /**
     * data stays unset, so handlers must check isSuccess before reading it.
     */
    private static <T> BaseBean<T> failure(int infoCode, String message) {
        BaseBean<T> bean = new BaseBean<>();
        bean.setSuccess(false);
        bean.setInfoCode(infoCode);
        bean.setMessage(message);
        return bean;
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and joined by "&"; {a="x y", b=2} gives
     * "a=x+y&b=2".
     */
    private static String encode(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeMultipart(HttpURLConnection conn, Map<String, Object> params, String fileField, List<File> files) throws IOException {
        // nanoTime makes the boundary differ between calls.
        String boundary = "----JDHttpClient" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        // Text parts follow the map's order, and each value is written as plain text, not
        // URL-encoded.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + e.getValue() + "\r\n").getBytes(UTF8));
        }
        for (File f : files) {
            // The MIME type is guessed from the extension, such as image/jpeg for a.jpg; unknown
            // names are sent as application/octet-stream.
            String mime = URLConnection.guessContentTypeFromName(f.getName());
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                    + f.getName() + "\"\r\nContent-Type: " + (mime == null ? "application/octet-stream" : mime) + "\r\n\r\n").getBytes(UTF8));
            InputStream in = new FileInputStream(f);
            // Each file is read fully into memory before writing, and readAll closes its stream.
            out.write(readAll(in));
            out.write("\r\n".getBytes(UTF8));
        }
        // The final boundary carries the trailing "--" that ends the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
        out.close();
    }

    /**
     * Reads 8 KB chunks until read reports the end of the stream and closes the stream even when a
     * read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
