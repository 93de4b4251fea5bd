package com.quarovia.ipsmap.ui.activity;

import static com.quarovia.ipsmap.ui.activity.IpsMapActivityScreen.F1;
import static com.quarovia.ipsmap.ui.activity.IpsMapActivityScreen.F2;
import static com.quarovia.ipsmap.ui.activity.IpsMapActivityScreen.hear;
import static com.quarovia.ipsmap.ui.activity.IpsMapTests.idleFor;
import static com.quarovia.ipsmap.ui.activity.IpsMapTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.parse.LocationShare;
import com.quarovia.location.ipsmap.utils.IpsUtils;
import com.fenrovia.engine.PathRoutingManager;
import com.fenrovia.engine.SAILSMapView;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.bean.UserBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * I5-I15: the indoor map of the sample project, positioned through the shadows. The engine is
 * instrumented (its clock is the looper's); the library too, so these tests get a sandbox of their
 * own and the engine's static state does not reach the engine's tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.fenrovia.engine", "com.quarovia.ipsmap"})
public class IpsMapActivityTest {
    private IpsMapActivity a;

    @After
    public void close() {
        if (a != null) a.pathRoutingManager.setRouteMode(PathRoutingManager.NORMAL_ROUTING);
    }

    private IpsMapActivity located() throws Exception {
        a = IpsMapActivityScreen.open(null);
        hear(F1, 3000);
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View shown(int id) {
        return IpsMapActivityScreen.shown(a, id);
    }

    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** the search screen answers with one place */
    private void searchAnswers(String type, LocationRegionData place) {
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(IpsSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(type, search.getStringExtra("type"));
        Intent data = new Intent().putExtra("result_search_result", new ArrayList<>(Arrays.asList(place)));
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, data);
    }

    /** route preview from my location on F1 to the pharmacy on F2 */
    private void previewToPharmacy() throws Exception {
        a.findViewById(R.id.tv_search).performClick();
        searchAnswers("target", new LocationRegionData("B201", "F2", 118.78048, 32.06004));
        waitFor("the route", () -> a.isRouteSuccess);
        idleFor(200);
    }

    /** I5: the map opens, the first fix centres and follows, picker and sheet appear; a floor is picked */
    @Test
    public void opensLocatesAndFollowsFloors() throws Exception {
        a = IpsMapActivityScreen.open(null);
        assertEquals("F1", a.sailsMapView.getCurrentBrowseFloorName());
        hear(F1, 3000);
        assertTrue(a.isLocationFix());
        assertTrue(a.sailsMapView.isCenterLock());
        // the locator (24dp at xhdpi) is drawn at my place
        final List<Bitmap> drawn = new ArrayList<>();
        a.sailsMapView.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        });
        assertTrue(drawn.stream().anyMatch(b -> b.getWidth() == 48));
        assertEquals(View.VISIBLE, a.wheelPicker.getVisibility());
        assertTrue(text(a.findViewById(R.id.ll_my_loc), R.id.tv_loc).startsWith("您在Sample Hall"));
        a.wheelPicker.pick(1);
        assertEquals("F2", a.sailsMapView.getCurrentBrowseFloorName());
        assertEquals(SAILSMapView.GENERAL, a.sailsMapView.getMode());
        // locate me: back on my floor, following me
        a.findViewById(R.id.iv_locate).performClick();
        assertEquals("F1", a.sailsMapView.getCurrentBrowseFloorName());
        assertTrue(a.sailsMapView.isCenterLock());
    }

    /** I5 housekeeping: a failed BLE scan offers a reset, which restarts positioning */
    @Test
    public void scanFailureOffersBluetoothReset() throws Exception {
        located();
        IpsMapActivity.onScanFail(a, 2);
        IpsMapActivityScreen.answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the reset", () -> "蓝牙已重置".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.sails.isLocationEngineStarted());
    }

    /** I6: voice search on the map lists places, "go" makes one the target; the search box asks the search screen */
    @Test
    public void searchesOnTheMapAndChoosesTheTarget() throws Exception {
        located();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.findViewById(R.id.iv_voice).performClick();
        Intent speech = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(a).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Coffee"))));
        waitFor("the results", () -> a.rvResult.getVisibility() == View.VISIBLE);
        RecyclerView list = a.rvResult;
        list.measure(0, 0);
        list.layout(0, 0, 720, 480);
        assertEquals("Coffee", text(list.getChildAt(0), R.id.tv_region_name));
        list.getChildAt(0).findViewById(R.id.ll_nav).performClick();
        assertEquals(3, a.navStatus);
        assertEquals("Coffee", a.targetRegion.label);
        assertEquals(PathRoutingManager.MY_LOCATION, a.startRegion);

        // a start picked on the search screen replaces my location
        shown(R.id.tv_start).performClick();
        searchAnswers("start", new LocationRegionData("A102", "F1", 118.78048, 32.06034));
        assertEquals("A102", a.startRegion.label);
        assertEquals("A102", a.navPreTopDialog.getBoxStartAddress());
    }


    /** I7: distance, time and cross-floor mode; the mode switch plans again */
    @Test
    public void previewsTheRouteWithDistanceTimeAndFloorMode() throws Exception {
        located();
        previewToPharmacy();
        assertTrue(((TextView) shown(R.id.tv_distance)).getText().toString().matches("\\d+米"));
        assertTrue(a.totalDistance > 30);
        assertEquals("约" + a.totalTime, ((TextView) shown(R.id.tv_time)).getText().toString());
        TextView crossFloor = (TextView) shown(R.id.tv_cross_floor);
        assertEquals("乘电梯", crossFloor.getText().toString());
        crossFloor.performClick();
        waitFor("the new route", () -> a.isRouteSuccess && "走楼梯/扶梯".equals(crossFloor.getText().toString()));
    }

    /** I7: a start typed before the first fix; the fix asks to start from my location instead */
    @Test
    public void firstFixOffersMyLocationAsStart() throws Exception {
        a = IpsMapActivityScreen.open(null);
        a.findViewById(R.id.tv_search).performClick();
        searchAnswers("target", new LocationRegionData("B201", "F2", 118.78048, 32.06004));
        shown(R.id.tv_start).performClick();
        searchAnswers("start", new LocationRegionData("A102", "F1", 118.78048, 32.06034));
        hear(F1, 3000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_start_region).performClick();
        assertEquals(PathRoutingManager.MY_LOCATION, a.startRegion);
        View bar = shown(R.id.tv_start).getRootView();
        assertEquals("我的位置", text(bar, R.id.tv_start));
        // the start box's second line names my floor; the target box keeps the target
        assertEquals(a.sails.getFloorDescription("F1"), text(bar, R.id.tv_start_detail));
        assertEquals("B201", text(bar, R.id.tv_target));
    }

    /** I8: guidance banner and remaining distance, voice, arrival; the volume toggle */
    @Test
    public void guidesToThePlaceAndArrives() throws Exception {
        a = IpsMapActivityScreen.open(null);
        String[][] north = {{"B4:AB:2C:00:01:01", "-55"}, {"B4:AB:2C:00:01:02", "-80"}};
        hear(north, 3000, -25f, 3);
        a.findViewById(R.id.tv_search).performClick();
        searchAnswers("target", new LocationRegionData("A101", "F1", 118.78028, 32.06004));
        waitFor("the route", () -> a.isRouteSuccess);
        idleFor(200);
        shown(R.id.tv_start_nav).performClick();
        assertEquals(4, a.navStatus);
        hear(north, 1000, -25f, 3);
        View bottom = shown(R.id.cb_volume).getRootView();
        assertTrue(text(bottom, R.id.tv_hint).matches("剩余\\d+米  耗时约.*"));
        assertTrue(a.navigationHandler != null);
        assertNotNull(spoken());
        // walking to the coffee shop ends the guidance
        hear(new String[][]{{"B4:AB:2C:00:01:02", "-50"}}, 6000, -25f, 3);
        assertEquals(6, a.navStatus);
        assertEquals("您已经在目的地附近，感谢您使用星图导航！", spoken());
        bottom.findViewById(R.id.cb_volume).performClick();
        assertFalse(a.isVolumeOn);
    }

    /** I8 rule: with the voice off, reaching the place by distance still ends the guidance */
    @Test
    public void arrivalByDistanceDoesNotNeedTheVoice() throws Exception {
        a = IpsMapActivityScreen.open(null);
        String[][] north = {{"B4:AB:2C:00:01:01", "-55"}, {"B4:AB:2C:00:01:02", "-80"}};
        hear(north, 3000, -25f, 3);
        a.setTarget(a.sails.findRegionByLabel("A101").get(0));
        waitFor("the route", () -> a.isRouteSuccess);
        IpsMapActivity.onIpsMapViewClick(a, null);
        IpsMapActivity.onIpsMapToggle(a, false);
        hear(new String[][]{{"B4:AB:2C:00:01:02", "-50"}}, 6000, -25f, 3);
        assertEquals(6, a.navStatus);
    }

    /** I8: near the lift the banner says to go up by it and shows the lift's photo (NavigationPhoto) */
    @Test
    public void showsTheLiftPhotoBeforeGoingUp() throws Exception {
        located();
        previewToPharmacy();
        shown(R.id.tv_start_nav).performClick();
        hear(new String[][]{{"B4:AB:2C:00:01:01", "-50"}}, 5000);
        View banner = shown(R.id.iv_elevator).getRootView();
        assertEquals("请上2楼", text(banner, R.id.tv_hint));
        assertEquals(View.VISIBLE, banner.findViewById(R.id.iv_elevator).getVisibility());
    }

    /** I9: an unreliable compass opens the calibration popup, a reliable one closes it */
    @Test
    public void compassCalibrationDialog() throws Exception {
        a = IpsMapActivityScreen.open(null);
        hear(F1, 300, 25f, 0);
        SensorManager m = (SensorManager) a.getSystemService(SENSOR);
        for (int i = 0; i < 200; i++) {
            IpsMapActivityScreen.sense(m, Sensor.TYPE_ACCELEROMETER, 3, 0f, 7f, 6.8f);
            IpsMapActivityScreen.sense(m, Sensor.TYPE_GYROSCOPE, 3, 0f, 0f, 0f);
            IpsMapActivityScreen.sense(m, Sensor.TYPE_MAGNETIC_FIELD, 0, 0f, 25f, -30f);
        }
        idleFor(600);
        View compass = shown(R.id.compas_view);
        assertTrue(compass.isAttachedToWindow());
        hear(F1, 300);
        assertFalse(compass.isAttachedToWindow());
    }

    private static final String SENSOR = android.content.Context.SENSOR_SERVICE;

    /** I10: in the parking the car is stopped; at the next start the car is found and navigated to */
    @Test
    public void stopsTheCarAndFindsItAtTheNextStart() throws Exception {
        a = IpsMapActivityScreen.open(null);
        String[][] parking = {{"B4:AB:2C:00:01:04", "-50"}, {"B4:AB:2C:00:01:02", "-80"}};
        // the parking is checked every 29 fixes (about one a second)
        hear(parking, 31000);
        assertEquals(View.VISIBLE, a.ivFindOrStopCar.getVisibility());
        a.ivFindOrStopCar.performClick();
        Dialog stop = ShadowDialog.getLatestDialog();
        stop.findViewById(R.id.tv_re_stop_car).performClick();
        assertEquals("打卡成功！", ((TextView) stop.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("P1", a.carCheckDatas.getRegionName());
        a.finish();

        a = IpsMapActivityScreen.open(null);
        hear(F1, 31000);
        assertTrue(a.carCheckDatas.isHasStop());
        assertEquals(View.VISIBLE, a.ivFindOrStopCar.getVisibility());
        a.ivFindOrStopCar.performClick();
        Dialog find = ShadowDialog.getLatestDialog();
        find.findViewById(R.id.tv_tofindcar).performClick();
        assertEquals(3, a.navStatus);
        assertEquals("P1", a.targetRegion.label);
        // once the car is marked found, the button is there to stop a car again
        a.ivFindOrStopCar.performClick();
        Dialog found = ShadowDialog.getLatestDialog();
        found.findViewById(R.id.tv_stop).performClick();
        found.findViewById(R.id.tv_confirm).performClick();
        assertTrue(a.carCheckDatas.getFinish());
        assertEquals(View.VISIBLE, a.ivFindOrStopCar.getVisibility());
    }

    /** I11: my location goes to WeChat through the host's listener, and by SMS with its link */
    @Test
    public void sharesMyLocation() throws Exception {
        // the app's listener hands it to the WeChat SDK, which refuses without WeChat
        located();
        a.findViewById(R.id.tv_send_my_loc).performClick();
        shown(R.id.ll_wechat).performClick();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
        a.finish();

        final List<String> shared = new ArrayList<>();
        IpsMapSDK.init(RuntimeEnvironment.getApplication(), (title, desc, url, icon) -> shared.addAll(Arrays.asList(title, url)));
        located();
        a.findViewById(R.id.tv_send_my_loc).performClick();
        shown(R.id.ll_wechat).performClick();
        assertEquals("Sample Hall(" + a.sails.getFloorDescription("F1") + ")", shared.get(0));
        assertTrue(shared.get(1).startsWith("http://127.0.0.1:8790/share?map_id=ipsSample01&"));
        assertTrue(shared.get(1).contains("&loc_floor=F1&lat=32.06"));
        assertEquals(0, a.navStatus);

        a.findViewById(R.id.tv_send_my_loc).performClick();
        shown(R.id.ll_msg).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains(shared.get(1)));
    }

    /** I12: create a group; join the seeded one by its code, watch its members, leave */
    @Test
    public void createsJoinsWatchesAndLeavesGroups() throws Exception {
        UserBean user = new UserBean();
        user.setPhone("13800000001");
        MyApplication.getInstance().userManager.resetUser(user);
        located();
        a.findViewById(R.id.tv_loc_share).performClick();
        waitFor("my group", () -> a.myGroupId != null);
        assertTrue(a.myGroupId.matches("\\d{4}"));
        waitFor("its members", () -> a.groupMembers.size() == 1);
        assertEquals("13800000001", a.groupMembers.get(0).getName());
        LocationShare created = a.myShare;

        // this device's rows of earlier runs leave the seeded group (it is full at 9 rows)
        for (LocationShare old : ParseQuery.getQuery(LocationShare.class).whereEqualTo("groupId", "2468")
                .whereEqualTo("deviceId", IpsUtils.getDeviceID()).find())
            old.delete();
        a.findViewById(R.id.iv_group).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        ViewGroup pin = (ViewGroup) join.findViewById(R.id.pinview);
        for (int i = 0; i < 4; i++)
            ((EditText) pin.getChildAt(i)).setText("2468".substring(i, i + 1));
        join.findViewById(R.id.btn_next).performClick();
        waitFor("the joined group", () -> "2468".equals(a.myGroupId) && a.groupMembers.size() >= 3);
        List<String> names = new ArrayList<>();
        for (LocationRegionData m : a.groupMembers) names.add(m.getName());
        assertTrue(names.containsAll(Arrays.asList("Owner", "Member")));
        // the group left behind no longer shows me
        waitFor("the old row quit", () -> ParseQuery.getQuery(LocationShare.class).get(created.getObjectId()).getBoolean("isQuit"));

        LocationShare mine = a.myShare;
        shown(R.id.iv_share).getRootView().findViewById(R.id.iv_close).performClick();
        IpsMapActivityScreen.answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("leaving", () -> a.myGroupId == null);
        assertTrue(ParseQuery.getQuery(LocationShare.class).get(mine.getObjectId()).getBoolean("isQuit"));
    }

    /** I13: a deep link opens the route preview to the linked place */
    @Test
    public void deepLinkTargetsThePlace() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("request_target_id", "B201");
        a = IpsMapActivityScreen.open(new Intent().putExtras(extras));
        waitFor("the linked place", () -> a.targetRegion != null);
        assertEquals(3, a.navStatus);
        assertEquals("Pharmacy", ((TextView) shown(R.id.tv_target)).getText().toString());
    }

    /** I13: "select my location" gives the caller my floor and place, a floor other than the map's first */
    @Test
    public void selectsMyLocationForTheCaller() throws Exception {
        a = IpsMapActivityScreen.open(new Intent().putExtra("request_type", "result_select_my_location"));
        hear(F2, 3000);
        assertTrue(a.sails.isLocationEngineStarted());
        a.onBackPressed();
        IpsMapActivityScreen.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("F2", shadowOf(a).getResultIntent().getStringExtra("result_floor"));
        assertTrue(a.isFinishing());
    }

    /** I14: the building's positioning data files, one downloaded */
    @Test
    public void listsAndDownloadsPositioningData() throws Exception {
        a = IpsMapActivityScreen.open(null);
        a.findViewById(R.id.iv_lsr).performClick();
        waitFor("the file list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.rv_lsr);
        waitFor("the files", () -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 720, 480);
        assertEquals("sample01.lsr", text(list.getChildAt(0), R.id.tv_name));
        list.getChildAt(0).findViewById(R.id.btn_download).performClick();
        DownloadManager dm = (DownloadManager) a.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    /** I15: back while guiding asks first; cancel keeps guiding, OK ends it */
    @Test
    public void backDuringNavigationAsksToEndIt() throws Exception {
        located();
        previewToPharmacy();
        IpsMapActivity.onIpsMapViewClick(a, null);
        assertEquals(4, a.navStatus);
        a.onBackPressed();
        IpsMapActivityScreen.answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, a.navStatus);
        a.onBackPressed();
        IpsMapActivityScreen.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, a.navStatus);
        assertFalse(a.navPreTopDialog.isShowing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
