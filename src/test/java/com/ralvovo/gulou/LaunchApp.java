package com.ralvovo.gulou;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a check: starts the stand-in servers, then one of the manifest's MAIN/LAUNCHER entries the way a
 * launcher would (-Dapp.start=app: the hospital app; -Dapp.start=map: the indoor map), and writes a
 * screenshot. Run by RunApp's main (README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        StandIns.start();
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        PackageManager pm = ctx.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> entries = pm.queryIntentActivities(main, 0);
        if (entries.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        // in the manifest's order (the package manager may answer in another)
        final List<String> order = new java.util.ArrayList<>();
        for (android.content.pm.ActivityInfo a : pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
            order.add(a.name);
        entries = new java.util.ArrayList<>(entries);
        entries.sort(java.util.Comparator.comparingInt(e -> order.indexOf(e.activityInfo.name)));
        // the hospital app's entry is in com.ralvovo.gulou, the indoor map's is not (the order is not fixed)
        boolean map = "map".equals(System.getProperty("app.start"));
        String name = entries.get(0).activityInfo.name;
        for (ResolveInfo entry : entries) {
            if (entry.activityInfo.name.startsWith("com.ralvovo.gulou.") != map) name = entry.activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Intent intent = new Intent(main).setClassName(ctx, name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // the screens load over the network on other threads: run the main looper in steps while they answer
        for (int i = 0; i < 60; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        File out = new File(System.getProperty("app.screenshot", "target/screenshots/app.png"));
        Screenshots.capture(activity, out);
        System.out.println("Launched " + cls.getName() + " (title: " + activity.getTitle() + "); screenshot: " + out.getAbsolutePath());
    }
}
