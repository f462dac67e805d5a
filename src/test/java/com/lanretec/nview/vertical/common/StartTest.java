/*
 * Covers the way into the app: where the splash screen leads, logging in through UsernameActivity
 * against the test server, refusals for a wrong password, an empty field or a stopped server, and
 * the dashboard's policy dialog and device registration. It also covers declining the policy,
 * reopening the last section and logging out. logIn fills and submits the form without waiting, so
 * each test waits only where the answer comes back from the server. startDashboard waits for the
 * dashboard's own disclaimer request, so the policy decision has arrived before a test looks for
 * the dialog. Stored values are checked through preference.
 */
package com.lanretec.nview.vertical.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanretec.nview.AppTestCase;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;
import com.lanretec.nview.vertical.common.login.UsernameActivity;
import com.lanretec.nview.vertical.it.desk.tabs.DeskAvailabilityFragment;
import com.lanretec.nview.vertical.it.desk.tabs.DeskHistoryFragment;
import com.meltatix.cmxsdk.activity.CMXInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {

    /**
     * The activity is returned so that callers can check what it started or showed. Nothing here
     * waits, so checks of fields that are refused before any request can read the toast at once.
     */
    private UsernameActivity logIn(String userName, String password) {
        UsernameActivity login = Robolectric.setupActivity(UsernameActivity.class);
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(userName);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /**
     * After a refused login the token reads as an empty string, and the tests compare against "".
     */
    private String preference(String key) {
        return SharedPreferencesData.getSharedPrefStringValue(app, key);
    }

    @Test
    public void splashOpensLoginOrDashboard() throws Exception {
        // The app starts with fresh preferences and no session, so the splash screen goes to the
        // login screen.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(UsernameActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Once a session is stored and the policy accepted, a new splash screen goes straight to
        // the dashboard.
        signIn("asha.rao@example.com");
        splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usersOfTheDataFileLogIn() throws Exception {
        // Each user has a password of their own; the refusal test below uses one user's name with
        // the other user's password.
        for (String[] user : new String[][]{{"asha.rao@example.com", "desk2026"}, {"ben.okafor@example.com", "room2026"}}) {
            UsernameActivity login = logIn(user[0], user[1]);
            next(login, DashboardActivity.class);
            // A successful login finishes the login screen, so Back does not return to it.
            assertTrue(login.isFinishing());
            assertEquals(user[0], preference("userName"));
            assertFalse(preference("token").isEmpty());
            assertFalse(preference("macAddress").isEmpty());
        }
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
        // This password belongs to the other user. The server's answer comes back asynchronously,
        // hence the wait for the toast before checking that nothing was started and no token was
        // stored.
        UsernameActivity login = logIn("asha.rao@example.com", "room2026");
        waitFor("refusal", () -> "Password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", preference("token"));

        // An empty password or user name is refused at once with a fixed text, so no wait is
        // needed here.
        logIn("asha.rao@example.com", "");
        assertEquals(Constants.ENTER_PASSWORD, ShadowToast.getTextOfLatestToast());
        logIn("", "desk2026");
        assertEquals(Constants.ENTER_USERNAME, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        // With the server stopped the request fails, and the app reports CONNECTION_FAILED without
        // storing a token.
        server.stop();
        logIn("asha.rao@example.com", "desk2026");
        waitForToast(Constants.CONNECTION_FAILED);
        assertEquals("", preference("token"));
    }

    /**
     * The count is taken first so the wait is for this dashboard's own request. For example, the
     * second start in the policy test waits for a count of 2, not 1.
     */
    private DashboardActivity startDashboard() throws Exception {
        int asked = countRequests(Constants.GET_DISCLAIMER);
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        waitForRequests(Constants.GET_DISCLAIMER, asked + 1);
        return dashboard;
    }

    /**
     * Returns null when no policy is showing and fails the test if two show at once.
     */
    private Dialog shownPolicy() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomDisclaimerDialog && dialog.isShowing()) {
                assertNull("one policy at a time", shown);
                shown = dialog;
            }
        }
        return shown;
    }

    @Test
    public void dashboardShowsPolicyUntilAcceptedAndRegistersDevice() throws Exception {
        // The session is stored without accepting the policy, so the dashboard must ask for it.
        storeSession("carla.mendes@example.com");
        startDashboard();
        Dialog policy = shownPolicy();
        policy.findViewById(R.id.accept).performClick();
        // Acceptance is checked on the server only after the dialog has closed.
        waitFor("acceptance", () -> !policy.isShowing());
        assertTrue(server.accounts.hasAccepted("carla.mendes@example.com"));

        // Registration follows acceptance. The device record holds the Firebase token as regId and
        // the session's MAC as macId.
        waitFor("registration", () -> server.accounts.devices.size() == 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.accounts.devices.get(0).getString("regId"));
        assertEquals(MAC, server.accounts.devices.get(0).getString("macId"));
        CMXInstance cmx = CMXInstance.getInstance(app);
        // The location library gets the floor lookup address, built from the server base and
        // LOCATION_BY_MAC.
        assertEquals(server.base() + Constants.LOCATION_BY_MAC, cmx.getFloorIdUrl("floorIdUrl"));

        // A second start shows no policy and adds no second device, so both happen only once per
        // accepted user.
        startDashboard();
        assertNull(shownPolicy());
        assertEquals(1, server.accounts.devices.size());
    }

    @Test
    public void declinedPolicyLogsOut() throws Exception {
        storeSession("chen.li@example.com");
        DashboardActivity dashboard = startDashboard();
        // Declining clears the token and starts the login screen right away, and the server still
        // has no acceptance for the user.
        shownPolicy().findViewById(R.id.decline).performClick();
        assertEquals("", preference("token"));
        assertEquals(UsernameActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.accounts.hasAccepted("chen.li@example.com"));
    }

    @Test
    public void dashboardReopensTheLastSection() throws Exception {
        signIn("asha.rao@example.com");
        DashboardActivity dashboard = startDashboard();
        // A new dashboard first shows desk availability.
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DeskAvailabilityFragment);
        shadowOf(dashboard).clickMenuItem(R.id.menuDeskHistory);
        // settle lets the switch to desk history finish before a second dashboard reads which
        // section was last.
        settle();
        // The new dashboard opens on desk history, so the chosen section outlives the activity.
        DashboardActivity again = startDashboard();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DeskHistoryFragment);
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        signIn("asha.rao@example.com");
        DashboardActivity dashboard = startDashboard();
        // Logging out clears the token, finishes the dashboard and starts the login screen, all
        // within the click.
        shadowOf(dashboard).clickMenuItem(R.id.menuLogout);
        assertEquals("", preference("token"));
        assertTrue(dashboard.isFinishing());
        assertEquals(UsernameActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
