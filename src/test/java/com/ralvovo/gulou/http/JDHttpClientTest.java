/*
 * Sends a BBS list request to a loopback address the test expects to be unreachable. It checks
 * that the handler gets a failed envelope with CODE_NETWORK_ERROR and a non-empty message,
 * delivered on the main thread.
 */
package com.ralvovo.gulou.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.TestSupport;
import com.ralvovo.gulou.bean.BaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JDHttpClient when the server cannot be reached: a failed envelope on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class JDHttpClientTest {

    @Test
    public void aServerThatIsDownReachesTheHandlerAsANetworkError() throws Exception {
        final BaseBean<?>[] box = new BaseBean<?>[1];
        JDHttpClient.getInstance().requestBBSList(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/",
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        // An assertion failing here throws inside the callback, so box stays empty
                        // and the wait below times out instead.
                        assertTrue(Looper.getMainLooper().isCurrentThread());
                        box[0] = result;
                    }
                });
        // The failure is reported from another thread, so the test polls rather than reading box
        // at once.
        TestSupport.waitFor("answer", 100, () -> box[0] != null);
        BaseBean<?> down = box[0];
        assertFalse(down.isSuccess());
        assertEquals(JDHttpClient.CODE_NETWORK_ERROR, down.getInfoCode());
        assertFalse(down.getMessage().isEmpty());
    }
}
