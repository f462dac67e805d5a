package com.lanretec.nview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.lanretec.nview.vertical.common.SplashActivity;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;
import com.lanretec.nview.vertical.common.login.UsernameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: launches SplashActivity against the stand-in server and saves the
 * screen it reaches to target/start.png. With -Dstart.user and -Dstart.password it logs in first
 * and saves the dashboard, with the workplace policy on top when the user has not accepted it.
 * Not part of the test run; the README gives the command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // No session is stored at this point, so the splash has to lead to the login screen.
        // next() fails the run if it starts anything else.
        Activity screen = next(splash, UsernameActivity.class);
        String user = System.getProperty("start.user");
        if (user != null) {
            ((EditText) screen.findViewById(R.id.usernameEditText)).setText(user);
            ((EditText) screen.findViewById(R.id.passwordEditText)).setText(System.getProperty("start.password", ""));
            screen.findViewById(R.id.loginButton).performClick();
            screen = next(screen, DashboardActivity.class);
            // When the user has not accepted the policy, its dialog comes up only after this
            // answer. Saving earlier would leave it out of the picture.
            waitForRequests("ws/disclaimer/get", 1);
        }
        File png = new File("target/start.png");
        save(screen, png);
        System.out.println("The start reached " + screen.getClass().getSimpleName() + ": " + png.getAbsolutePath());
    }

    /** Draws the activity's window and, centred on top, each dialog still showing. */
    private void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a width or height of zero, so the window must already be
        // laid out. The qualifiers give 360 by 640 pixels at mdpi.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialogs list also keeps dialogs that have been dismissed since, so only
            // those still showing are drawn.
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // Saving and restoring stops one dialog's offset from adding onto the next one's.
                canvas.save();
                // For example, a 300-pixel-wide dialog on the 360-pixel window is shifted right by
                // (360 - 300) / 2 = 30.
                canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
