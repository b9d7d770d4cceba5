// The start: runs the app the way Android does, under Robolectric, against the event server stand-in
// on the sample data of stubs/data, and prints each screen and dialog that opens. It ends on Home.
// Run it with the README's start command; the default test run leaves it out.
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.valmerel.imdcf.Act_Home;
import com.valmerel.imdcf.util.BudUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        EventServer.get();
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = Host.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show(screen);
        if (BudUtil.getShareValue(app, "USER_GCM").isEmpty()) {
            System.out.println("(push service: token issued)");
            Host.deliverToken();
        }
        while (!(screen instanceof Act_Home)) {
            Activity waiting = screen;
            Host.idleUntil(() -> Host.dialog() != null || waiting.isFinishing());
            if (Host.dialog() != null) {
                show(Host.dialog());
                return;
            }
            show(screen = Host.openNext());
        }
        try {
            Host.idleUntil(() -> Host.dialog() != null);
            show(Host.dialog());
        } catch (AssertionError noDialog) {
            System.out.println("(no dialog)");
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + Host.texts(screen.getWindow().getDecorView()));
    }

    private static void show(Dialog dialog) {
        System.out.println("== dialog\n" + Host.texts(dialog.getWindow().getDecorView()));
    }
}
