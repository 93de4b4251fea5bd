package com.ralvovo.gulou.core;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.ralvovo.gulou.Screenshots;
import com.ralvovo.gulou.StandIns;
import com.ralvovo.gulou.activity.MainActivity;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TabShots {
    static void run() throws Exception { for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(40); } }
    @Test public void shots() throws Exception {
        StandIns.start();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        run();
        for (int t : new int[]{1, 3, 4}) { a.getNavTab().setTabCurrenItem(t); run(); Screenshots.capture(a, new File("target-core/screenshots/tab" + t + ".png")); }
    }
}
