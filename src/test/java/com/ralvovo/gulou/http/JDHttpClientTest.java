package com.ralvovo.gulou.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.StandIns;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.FileUploadBean;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.manager.UserManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JDHttpClient against the hospital API stand-in: the envelope, its failures, multipart uploads. */
@RunWith(RobolectricTestRunner.class)
public class JDHttpClientTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        standin.HospitalApi.reset();
        app = RuntimeEnvironment.getApplication();
        new UserManager(app).resetUser(null);
    }

    /** Sends through the handler and waits, running the main looper, for its one answer. */
    static <T> BaseBean<T> await(final BaseBean<?>[] box) throws InterruptedException {
        for (int i = 0; i < 500 && box[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        @SuppressWarnings("unchecked") BaseBean<T> result = (BaseBean<T>) box[0];
        return result;
    }

    static <T> JDHttpResponseHandler<T> into(final BaseBean<?>[] box, TypeReference<BaseBean<T>> type) {
        return new JDHttpResponseHandler<T>(type) {
            @Override
            public void onRequestCallback(BaseBean<T> result) {
                super.onRequestCallback(result);
                assertTrue(Looper.getMainLooper().isCurrentThread());
                box[0] = result;
            }
        };
    }

    private BaseBean<String> login(String password) throws InterruptedException {
        BaseBean<?>[] box = new BaseBean<?>[1];
        JDHttpClient.getInstance().requestLogin(app, "13800000001", password, app.getPackageName(),
                into(box, new TypeReference<BaseBean<String>>() {}));
        return await(box);
    }

    @Test
    public void envelopeArrivesOnTheMainThreadWithObjectDataAsJsonText() throws Exception {
        BaseBean<String> result = login("123456");
        assertTrue(result.isSuccess());
        assertEquals(200, result.getInfoCode());
        UserBean user = JSON.parseObject(result.getData(), UserBean.class);
        assertEquals("1001", user.getId());
        assertEquals(Long.valueOf(19), user.getHospitalId());
        assertFalse(user.getToken().isEmpty());
    }

    @Test
    public void failuresReachTheHandlerAsAFailedEnvelopeWithAMessage() throws Exception {
        BaseBean<String> wrong = login("bad-password");
        assertFalse(wrong.isSuccess());
        assertEquals(401, wrong.getInfoCode());
        assertEquals("密码错误", wrong.getMessage());

        BaseBean<?>[] box = new BaseBean<?>[1];
        JDHttpClient.getInstance().requestBBSList(app, JDHttpClient.getHost() + "/no/such/api",
                into(box, new TypeReference<BaseBean<String>>() {}));
        BaseBean<String> missing = await(box);
        assertFalse(missing.isSuccess());
        assertEquals(404, missing.getInfoCode());

        box[0] = null;
        JDHttpClient.getInstance().requestBBSList(app, "http://127.0.0.1:9/", into(box, new TypeReference<BaseBean<String>>() {}));
        BaseBean<String> down = await(box);
        assertFalse(down.isSuccess());
        assertEquals(JDHttpClient.CODE_NETWORK_ERROR, down.getInfoCode());
        assertFalse(down.getMessage().isEmpty());
    }

    @Test
    public void uploadSendsTheFileAsMultipartAndTheServerServesItBack() throws Exception {
        File voice = File.createTempFile("voice", ".amr");
        byte[] bytes = "#!AMR\n0123456789".getBytes("UTF-8");
        Files.write(voice.toPath(), bytes);
        BaseBean<?>[] box = new BaseBean<?>[1];
        JDHttpClient.getInstance().reqUploadPhoto(app, voice, into(box, new TypeReference<BaseBean<List<FileUploadBean>>>() {}));
        BaseBean<List<FileUploadBean>> result = await(box);
        assertTrue(result.isSuccess());
        String path = result.getData().get(0).getPath();
        assertTrue(path, path.startsWith("/attached/") && path.endsWith(".amr"));
        try (InputStream in = new URL(JDHttpClient.getHost() + path).openStream()) {
            assertArrayEquals(bytes, readAll(in));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
