/*
 * Robolectric tests of SAILS.loadCloudBuilding, each run after StandIns.start(). They cover a
 * first download with progress followed by a cache hit, and a newer package that is noted while
 * the cached map is shown and unpacked on the next load. They also cover cancelling from the first
 * progress callback, and an unknown building id through both callback types. Status records the
 * callbacks in order and exposes latches the test thread waits on. The cached files and the .ver
 * file under SAILSMap in the files dir show what was stored.
 */
package com.fenrovia.engine;

import android.content.Context;

import com.ralvovo.gulou.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E1: loading a building from the building cloud stand-in, cache first. */
@RunWith(RobolectricTestRunner.class)
public class BuildingLoadTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; context is the Robolectric application, whose files dir holds the
        // cache.
        StandIns.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Records an OnLoadStatusCallback; done counts down on completion or failure. */
    static class Status implements SAILS.OnLoadStatusCallback {
        /**
         * A copy-on-write list lets the test thread read the events while callbacks may still be
         * adding to them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * cache opens on a cache hit; done opens on failure or on a finished progress report.
         */
        final CountDownLatch cache = new CountDownLatch(1), done = new CountDownLatch(1);

        public void onCacheLoaded() {
            events.add("cache");
            cache.countDown();
        }

        public void onNetworkLoadingFailed(String message) {
            events.add("failed " + message);
            done.countDown();
        }

        public void onNetworkLoadingProgress(boolean finished, int progress) {
            // Entries read as "<finished> <progress>", e.g. "false 100" or "true 100".
            events.add(finished + " " + progress);
            if (finished)
                done.countDown();
        }
    }

    private File ver() {
        // The version file sits beside the building's folder, named after the building id.
        return new File(context.getFilesDir(), "SAILSMap/" + SampleBuilding.ID + ".ver");
    }

    @Test
    public void loadsFromCloudWithProgressThenFromCache() throws Exception {
        SAILS sails = new SAILS(context);
        assertFalse(sails.hasCached(SampleBuilding.ID));
        Status first = new Status();
        sails.loadCloudBuilding("token", SampleBuilding.ID, first);
        assertTrue(first.done.await(30, TimeUnit.SECONDS));
        // A first load with nothing cached must not report a cache hit, and it must end with a
        // finished 100 after an unfinished 100.
        assertFalse(first.events.contains("cache"));
        assertTrue(first.events.contains("false 100"));
        assertEquals("true 100", first.events.get(first.events.size() - 1));
        assertTrue(sails.hasCached(SampleBuilding.ID));
        assertTrue(new File(context.getFilesDir(), "SAILSMap/sample01/F1.osm").isFile());
        assertEquals("2026-12-01T10:00:00Z", new String(Files.readAllBytes(ver().toPath()), StandardCharsets.UTF_8));
        assertEquals("Sample Hall", sails.getBuildingName());
        final CountDownLatch refreshed = new CountDownLatch(1);
        sails.refreshCloudBuilding(SampleBuilding.ID, new SAILS.OnFinishCallback() {
            // A failed refresh records nothing, so it shows up only as the await timing out.
            public void onFailed(String m) {
            }

            public void onSuccess(String m) {
                refreshed.countDown();
            }
        });
        assertTrue(refreshed.await(30, TimeUnit.SECONDS));

        // A second start shows the cached building at once.
        SAILS again = new SAILS(context);
        Status second = new Status();
        again.loadCloudBuilding("token", SampleBuilding.ID, second);
        assertTrue(second.cache.await(30, TimeUnit.SECONDS));
        assertEquals(2, again.getFloorNameList().size());
    }

    @Test
    public void newerZipBehindACacheIsUnpackedOnTheNextLoad() throws Exception {
        // Loads the building into the cache, then overwrites its version so the server's package
        // counts as newer.
        SampleBuilding.load();
        FileWriter w = new FileWriter(ver());
        w.write("older");
        w.close();
        Status status = new Status();
        new SAILS(context).loadCloudBuilding("token", SampleBuilding.ID, status);
        assertTrue(status.done.await(30, TimeUnit.SECONDS));
        // The cache hit is reported first, and the download finishes after it.
        assertEquals("cache", status.events.get(0));
        assertEquals("true 100", status.events.get(status.events.size() - 1));
        // Only remembered: the map on screen stays, the version too.
        assertEquals("older", new String(Files.readAllBytes(ver().toPath()), StandardCharsets.UTF_8));
        // The finished download is recorded under "<id> downloaded" in the sails_cloud
        // preferences.
        assertTrue(context.getSharedPreferences("sails_cloud", 0).getBoolean(SampleBuilding.ID + " downloaded", false));

        Status next = new Status();
        new SAILS(context).loadCloudBuilding("token", SampleBuilding.ID, next);
        assertTrue(next.cache.await(30, TimeUnit.SECONDS));
        // The next load unpacks the remembered package, so the version file now holds the
        // downloaded version.
        assertEquals("2026-12-01T10:00:00Z", new String(Files.readAllBytes(ver().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        final SAILS sails = new SAILS(context);
        Status status = new Status() {
            @Override
            public void onNetworkLoadingProgress(boolean finished, int progress) {
                super.onNetworkLoadingProgress(finished, progress);
                // Cancels from the first progress report; cache is reused to signal that the
                // cancel has happened.
                sails.cancelLoadingBuilding();
                cache.countDown();
            }
        };
        sails.loadCloudBuilding("token", SampleBuilding.ID, status);
        assertTrue(status.cache.await(30, TimeUnit.SECONDS));
        // Gives an uncancelled download time to finish, so the two checks below would catch it.
        Thread.sleep(1000);
        assertFalse(status.events.contains("true 100"));
        assertFalse(sails.hasCached(SampleBuilding.ID));
    }

    @Test
    public void unknownBuildingFailsWithTheServerMessage() throws Exception {
        final String[] message = {null};
        final CountDownLatch done = new CountDownLatch(1);
        // With an OnFinishCallback the failure carries the server's own message.
        new SAILS(context).loadCloudBuilding("token", "nope", new SAILS.OnFinishCallback() {
            public void onFailed(String m) {
                message[0] = m;
                done.countDown();
            }

            public void onSuccess(String m) {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals("building nope not found", message[0]);
        Status status = new Status();
        new SAILS(context).loadCloudBuilding("token", "nope", status);
        assertTrue(status.done.await(30, TimeUnit.SECONDS));
        // With the progress callback the failure is the first event and carries a general message
        // instead.
        assertEquals("failed failed to get building info on network", status.events.get(0));
    }
}
