/*
 * Reads the server's global SDK version, fetches one building's JSON record into a Building, and
 * downloads that building's map zip, or any file, to local storage. Each request runs on a new
 * thread and calls the caller's callback from that thread, but the download methods report a
 * missing network or map zip at once on the caller's thread. setToken must run before
 * fetchBuilding, downloadMapZip or downloadMapZipWithProgress, since they all send the static auth
 * headers. A successful fetchBuilding must come before either map zip download, because both read
 * building.mapZipUrl. The constructor sets the server address from a string resource and computes
 * the verifier that setToken later sends.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class BuildingClient {

    /**
     * Static, so the constructor overwrites it for every instance; it starts from the build-time
     * value.
     */
    private static String baseUrl = BuildConfig.cloud_url;
    /**
     * The building id is added straight after this path, so "42" gives baseUrl +
     * "/building/read/42".
     */
    private static String buildingPath = "/building/read/";
    private static String globalVersionPath = "/sdk/globalVersion/read";
    /**
     * Built from baseUrl when the class loads. The constructor rebuilds it after changing baseUrl,
     * or it would keep the build-time host.
     */
    private static String mapZipUrlPrefix = baseUrl + "/building/getMapzip?mapzip=";
    /**
     * Static, so every BuildingClient shares one set of headers. setToken must run before
     * downloadMapZipWithProgress, which reads all three entries unchecked.
     */
    private static Header[] authHeaders = new Header[3];
    /**
     * Filled from the "android" key by fetchGlobalVersion; null until that succeeds.
     */
    private static String androidVersion = null;
    /**
     * Every HttpClient this instance creates reads these params, so a later setTimeout affects the
     * requests that follow it.
     */
    private final BasicHttpParams httpParams;
    /**
     * cacheDir is filled lazily from context.getCacheDir by the download methods.
     */
    private File cacheDir = null, tempDir = null;
    /**
     * fetchBuilding replaces this object when it gets a 200 reply; the map zip downloads read its
     * mapZipUrl and buildingId and set its mapZipFile.
     */
    Building building = new Building();
    /**
     * Points to the last map zip written by downloadMapZip or downloadMapZipWithProgress.
     */
    File currentFile = null;
    /**
     * Read once per chunk by downloadMapZipWithProgress; setting it stops the copy, keeps the
     * partial file and skips the final 100 callback.
     */
    boolean cancelled = false;
    private Context context;
    /**
     * Static, built in the constructor as the Base64 SHA digest of the signing certificate, then
     * ";" and the package name; setToken copies it into the Verifier header.
     */
    private static String verifier = null;
    private static final String tag = BuildingClient.class.getSimpleName();

   
    /**
     * Each request thread builds its own DefaultHttpClient from the shared params.
     */
    public static HttpClient createHttpClient(HttpParams params) {
        return new DefaultHttpClient(params);
    }

    public BuildingClient(Context aContext) {
        this.context = aContext;
        // The cloud address is a setting (string resource), by default this machine.
        baseUrl = BuildConfig.cloud_url = aContext.getString(com.quarovia.ipsmap.R.string.sails_cloud_url);
        // Rebuilt here because the static value was made from the old baseUrl.
        mapZipUrlPrefix = baseUrl + "/building/getMapzip?mapzip=";

        httpParams = new BasicHttpParams();
        // 10 s to connect and 20 s between reads. setTimeout can later replace either value.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
        // With redirects off, a 302 reply reaches fetchBuilding and downloadMapZip as a status,
        // and its body becomes their failure message.
        HttpClientParams.setRedirecting(httpParams, false);

        try {

            Log.d("Package Name: ", this.context.getPackageName());
            // GET_SIGNATURES fills info.signatures with the app's signing certificates.
            PackageInfo info = this.context.getPackageManager().getPackageInfo(
                    this.context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // With several certificates each pass overwrites verifier, so the last one in the
            // array wins.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps its output with newlines, so they are removed below before
                // the package name is added.
                String base64 = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                Log.d("Hash key:", base64);
                verifier = base64.replace("\n", "") + ";" + this.context.getPackageName();

            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            // Failures are only logged. verifier keeps its previous value, which is null before
            // any success, and setToken sends that value.
            Log.e("exception", e.toString());
        }

    }

    /**
     * Values are in milliseconds and 0 keeps the current one: setTimeout(5000, 0) makes connecting
     * wait 5 s while reads keep 20 s. Only the HttpClient calls use these params;
     * downloadMapZipWithProgress sets its own 20 s connect timeout on its connection.
     */
    void setTimeout(int connectTimeout, int readTimeout)
    {
        if (connectTimeout != 0){
            HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
        }
        if(readTimeout != 0){
            HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        }
    }
    /**
     * Sends a GET to baseUrl + "/sdk/globalVersion/read" without auth headers. A 200 body is
     * parsed as JSON, its "android" string is stored in androidVersion and onSuccess("") is
     * called. A JSON, protocol or IO error calls onFailed with the exception text.
     */
    void fetchGlobalVersion(final SAILS.OnFinishCallback callback) {

        new Thread(new Runnable() {

            public void run() {
                HttpClient client = createHttpClient(httpParams);
                HttpGet get = new HttpGet(baseUrl + globalVersionPath);
                try {

                    HttpResponse resp = client.execute(get);

                    if (resp.getStatusLine().getStatusCode() == 200) {
                        String rs = EntityUtils.toString(resp.getEntity());
                        JSONObject jo;
                        jo = new JSONObject(rs);
                        // getString throws JSONException when the key is missing, which ends in
                        // onFailed.
                        androidVersion = jo.getString("android");
                        Log.d(tag, androidVersion);
                        callback.onSuccess("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                }
            }

        }).start();

    }

    /**
     * The network, cacheDir and mapZipUrl checks run on the caller's thread; only the download
     * runs on the new thread. It needs setToken and a successful fetchBuilding first.
     */
    void downloadMapZipWithProgress(@NonNull final SAILS.OnLoadStatusCallback callback) {

        if (!isNetworkAvailable()) {
            callback.onNetworkLoadingFailed("no internet");
            return;
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        if (building.mapZipUrl == null) {
            callback.onNetworkLoadingFailed("no map zip in this building");
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection urlConnection = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    URL remoteUrl = new URL(building.mapZipUrl);
                    int percentage = 0;
                    urlConnection = (HttpURLConnection) remoteUrl.openConnection();
                    urlConnection.setConnectTimeout(20000);
                    // Each header's value was fixed when setToken ran, so a new token only applies
                    // after calling setToken again.
                    urlConnection.setRequestProperty(authHeaders[0].getName(), authHeaders[0].getValue());
                    urlConnection.setRequestProperty(authHeaders[1].getName(), authHeaders[1].getValue());
                    urlConnection.setRequestProperty(authHeaders[2].getName(), authHeaders[2].getValue());

                    if (urlConnection.getResponseCode() == 200) {

                        in = urlConnection.getInputStream();
                        // getContentLength gives -1 when the server sends no length. Both 0 and -1
                        // fail here because the percentage divides by this value, and the return
                        // still runs the finally block that closes the stream and disconnects.
                        int totalSize = urlConnection.getContentLength();

                        if (totalSize == 0 || totalSize == -1) {
                            callback.onNetworkLoadingFailed("package length error");
                            return;
                        }

                        // The file is cacheDir/<buildingId>.zip, so a new download of the same
                        // building overwrites the old file.
                        String fileName = building.buildingId + ".zip";
                        building.mapZipFile = new File(cacheDir + "/" + fileName);
                        currentFile = building.mapZipFile;
                        out = new FileOutputStream(currentFile);
                        byte[] writeBuffer = new byte[4096];
                        int totalBytesRead = 0;
                        int bytesRead;
                        while ((bytesRead = in.read(writeBuffer)) != -1) {
                            // The flag is checked after a read, so the chunk just read is dropped;
                            // the partial file stays on disk and no failure is reported.
                            if (cancelled) {
                                break;
                            }
                            out.write(writeBuffer, 0, bytesRead);
                            totalBytesRead += bytesRead;
                            // 2048 of 8192 bytes gives 25. The product is computed as a long so
                            // it does not overflow for large files.
                            percentage = (int) ((long) totalBytesRead * 100 / totalSize);
                            callback.onNetworkLoadingProgress(false, percentage);
                        }
                        // out is closed here and again by closeQuietly in finally; closing a
                        // FileOutputStream a second time has no effect.
                        out.flush();
                        out.close();
                        if (!cancelled) {
                            // done=true with 100 is the only completion signal; there is no
                            // separate success callback.
                            callback.onNetworkLoadingProgress(true, 100);
                        }
                    } else {
                        // Every status other than 200 fails with this fixed message.
                        callback.onNetworkLoadingFailed("network error!");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onNetworkLoadingFailed(e.toString());
                } finally {
                    closeQuietly(out);
                    closeQuietly(in);
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();


    }

    /**
     * Builds the three static headers: Authorization with auth, Verifier with the constructor's
     * verifier, and Version as "android;" + SAILS.APP_VERSION. Run it after a BuildingClient has
     * been built, so the verifier is already set. A later call replaces all three for every
     * instance.
     */
    void setToken(final String auth) {


        // Copied into final locals, so the headers keep the values of this moment even if verifier
        // changes later.
        final String v = verifier;
        final String vv = SAILS.APP_VERSION;

        authHeaders[0] = new Header() {
            public HeaderElement[] getElements() {
                // These headers carry no parsed elements; only their name and value are used.
                return new HeaderElement[0];
            }

            public String getName() {
                return "Authorization";
            }

            public String getValue() {
                return auth;
            }

        };

        authHeaders[1] = new org.apache.http.Header() {
            public HeaderElement[] getElements() {
                return new HeaderElement[0];
            }

            public String getName() {
                return "Verifier";
            }

            public String getValue() {
                return v;
            }

        };

        authHeaders[2] = new org.apache.http.Header() {
            public HeaderElement[] getElements() {
                return new HeaderElement[0];
            }

            public String getName() {
                return "Version";
            }

            public String getValue() {
                return "android;" + vv;
            }

        };

    }

    /**
     * Sends a GET to baseUrl + "/building/read/" + buildingId with the auth headers, so setToken
     * must have run. A 200 JSON body fills a new Building from name, _id, desc, upfloor, downfloor
     * and pub, with mapzip and mapzipUpdateTime optional; address is not read. A missing required
     * key throws JSONException and ends in onFailed.
     */
    void fetchBuilding(final String buildingId, final SAILS.OnFinishCallback callback) {

        new Thread(new Runnable() {
            public void run() {
                HttpClient client = createHttpClient(httpParams);
                HttpGet get = new HttpGet(baseUrl + buildingPath + buildingId);

                get.setHeaders(authHeaders);

                try {
                    HttpResponse resp = client.execute(get);

                    if (resp.getStatusLine().getStatusCode() == 200) {
                        String rs = EntityUtils.toString(resp.getEntity());
                        JSONObject jo;
                        // A fresh Building is made for each reply, so mapZipUrl and the other
                        // fields from an earlier building do not carry over.
                        building = new Building();
                        jo = new JSONObject(rs);
                        building.name = jo.getString("name");
                        building.buildingId = jo.getString("_id");
                        building.description = jo.getString("desc");
                        building.upFloor = jo.getInt("upfloor");
                        building.downFloor = jo.getInt("downfloor");
                        building.published = jo.getBoolean("pub");
                        // isNull is true for a missing key or JSON null; mapZipUrl then stays null
                        // and both map zip downloads refuse. A mapzip of "abc.zip" gives baseUrl +
                        // "/building/getMapzip?mapzip=abc.zip".
                        if (!jo.isNull("mapzip")) {
                            building.mapZipUrl = mapZipUrlPrefix + jo.getString("mapzip");
                        }

                        if (!jo.isNull("mapzipUpdateTime")) {
                            building.mapZipUpdateTime = jo.getString("mapzipUpdateTime");
                        }
                        callback.onSuccess("");
                    } else if (resp.getStatusLine().getStatusCode() == 302) {
                        String message = EntityUtils.toString(resp.getEntity());
                        callback.onFailed(message);
                    } else {
                        // Any other status fails too, so the caller can fall back to its cache.
                        callback.onFailed("status " + resp.getStatusLine().getStatusCode());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                }
            }

        }).start();

    }

    /**
     * False when there is no active network; true while the active one is connected or still
     * connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /** Closes c when it is set; a failing close is only logged. */
    static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(tag, e.toString());
            }
        }
    }

    /**
     * Does the same checks as downloadMapZipWithProgress, then sends the auth headers through
     * HttpClient and writes the whole body to cacheDir/map.zip without progress. On success it
     * points building.mapZipFile and currentFile at that file. The fixed name means each download
     * replaces the previous one whatever the building.
     */
    void downloadMapZip(final SAILS.OnFinishCallback callback) {

        if (!isNetworkAvailable()) {
            callback.onFailed("no internet");
            return;
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        if (building.mapZipUrl == null) {
            callback.onFailed("no map zip in this building");
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                HttpClient client = createHttpClient(httpParams);
                HttpGet get = new HttpGet(building.mapZipUrl);
                get.setHeaders(authHeaders);
                try {
                    HttpResponse resp = client.execute(get);
                    if (resp.getStatusLine().getStatusCode() == 200) {
                        HttpEntity httpEntity = resp.getEntity();
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(cacheDir + "/map.zip"));
                        try {
                            // The stream is closed in finally even when writing fails; the
                            // IOException still reaches the catch below and becomes onFailed.
                            httpEntity.writeTo(bufferedOutputStream);
                            bufferedOutputStream.flush();
                        } finally {
                            bufferedOutputStream.close();
                        }
                        building.mapZipFile = new File(cacheDir + "/map.zip");
                        currentFile = building.mapZipFile;
                        callback.onSuccess("");
                        // Each path returns after its callback, so exactly one callback runs.
                        return;

                    } else if (resp.getStatusLine().getStatusCode() == 302) {
                        String message = EntityUtils.toString(resp.getEntity());
                        callback.onFailed(message);
                        return;
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                    return;
                }
                // Reached only for statuses other than 200 and 302.
                callback.onFailed("");
            }
        }).start();


    }

    /**
     * Fetches any URL without auth headers and saves it as map.zip in the app's files directory
     * rather than the cache. It does not check or change building or currentFile.
     */
    void downloadFile(final String url, final SAILS.OnFinishCallback callback) {

        if (!isNetworkAvailable()) {
            callback.onFailed("no internet");
            return;
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }


        new Thread(new Runnable() {
            public void run() {
                HttpClient client = createHttpClient(httpParams);
                HttpGet get = new HttpGet(url);
                try {
                    HttpResponse resp = client.execute(get);

                    if (resp.getStatusLine().getStatusCode() == 200) {
                        HttpEntity httpEntity = resp.getEntity();
                        // The leading slash is joined under the parent, so this is map.zip inside
                        // getFilesDir.
                        File file = new File(context.getFilesDir(), "/" + "map.zip");
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                        try {
                            httpEntity.writeTo(bufferedOutputStream);
                            bufferedOutputStream.flush();
                        } finally {
                            bufferedOutputStream.close();
                        }
                        // The previous map.zip in the files directory is overwritten on each
                        // success.
                        callback.onSuccess("");
                        return;

                    } else if (resp.getStatusLine().getStatusCode() == 302) {
                        String message = EntityUtils.toString(resp.getEntity());
                        callback.onFailed(message);
                        return;
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                    return;
                }
                callback.onFailed("");
            }
        }).start();


    }

}
