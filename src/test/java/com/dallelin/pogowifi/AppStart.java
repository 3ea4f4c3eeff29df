package com.dallelin.pogowifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelin.pogowifi.control.login.SplashActivity;
import com.dallelin.pogowifi.util.Constants;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import standin.CloudStandIn;
import standin.DeviceStandIn;
import standin.MailingListStandIn;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app in its host (Robolectric) the way Android does: the application, then the launcher
 * SplashActivity, following the screens it opens, with the device, the cloud server, the mail
 * server and the mailing-list service on 127.0.0.1. Prints what each screen shows. Run: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(PogoTestRunner.class)
public class AppStart {
    /**
     * Both values can be overridden with -Dstart.email and -Dstart.password; the cloud account
     * below is made with the same pair, so the login matches.
     */
    static final String EMAIL = System.getProperty("start.email", "demo@sensorapp.example");
    static final String PASSWORD = System.getProperty("start.password", "demo");

    @Test
    public void start() throws Exception {
        DeviceStandIn device = new DeviceStandIn();
        // Port 80 here and port 25 below are fixed, so nothing else may hold them while the test
        // runs.
        CloudStandIn cloud = new CloudStandIn(80, Files.createTempDirectory("cloud").toFile());
        cloud.addAccount(EMAIL, PASSWORD, "Demo", "admin", 1, 1, 0);
        GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        MailingListStandIn list = new MailingListStandIn(MailingListStandIn.PORT, Constants.MailChimpApiKey, Constants.MailChimpListId);
        device.start();
        cloud.start();
        mail.start();
        list.start();
        try {
            Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
            // next first advances the looper clock 5 s, so a start that the splash screen posts
            // with a delay has already happened.
            screen = show(next(screen));
            ((EditText) screen.findViewById(R.id.ed_login_email)).setText(EMAIL);
            ((EditText) screen.findViewById(R.id.ed_login_psw)).setText(PASSWORD);
            screen.findViewById(R.id.tv_login).performClick();
            // Up to 50 rounds of 200 ms real time, about 10 s, ending as soon as the login screen
            // has started another; peek leaves that intent in place for next below.
            for (int i = 0; i < 50 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                Thread.sleep(200);
                // Running the main looper each round lets the login's background result be handled
                // on the main thread.
                shadowOf(getMainLooper()).idle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only dialogs with the message OK button are printed and closed, so a blocking
                // message does not stall the login.
                if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_message_ok) != null) {
                    System.out.println("-- dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
                    dialog.findViewById(R.id.dialog_message_ok).performClick();
                }
            }
            show(next(screen));
        } finally {
            list.stop();
            mail.stop();
            cloud.stop();
            device.stop();
        }
    }

    private static Activity next(Activity from) throws ClassNotFoundException {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Passing the intent lets the new screen read its extras as it would on a device.
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static Activity show(Activity screen) {
        shadowOf(getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName() + ": "
                + texts(screen.getWindow().getDecorView(), new StringBuilder()));
        return screen;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // EditTexts and Buttons are TextViews too, so typed values and labels appear and empty
        // texts are left out; a visible layout with "A", "" and a gone "B" yields " | A".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
