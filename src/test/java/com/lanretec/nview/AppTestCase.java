package com.lanretec.nview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;
import com.lanretec.nview.vertical.it.desk.tabs.DeskAvailabilityFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs each test against its own stand-in server, with the app's "IP" preference pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Stored with every session. It is expected back as the device's macId when the dashboard
     * registers the device.
     */
    protected static final String MAC = "02:00:00:00:00:00";
    protected StubServer server;
    protected DashboardActivity dashboard;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // A new app process starts with no location chosen in the search forms.
        DeskAvailabilityFragment.getCampusId = DeskAvailabilityFragment.getBuildingId = "";
        // These fields are static, so without clearing they would keep the choices of the test
        // that ran before.
        DeskAvailabilityFragment.getFloorId = DeskAvailabilityFragment.getConferenceId = "";
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // This must be saved before any activity starts, because the app finds the server through
        // this preference. Each test's server has its own address.
        SharedPreferencesData.saveSharedPreference(app, "IP", server.ip());
    }

    @After
    public void stopServer() {
        // With one server per test, bookings, accepted policies and request counts never carry
        // from one test to the next.
        server.stop();
    }

    /** Stores a session as the login does. */
    protected void storeSession(String userName) throws Exception {
        SharedPreferencesData.saveSharedPreference(app, new String[]{"token", "macAddress", "userName"},
                new String[]{server.sessionFor(userName), MAC, userName});
    }

    /** Stores a session of a user who has accepted the workplace policy. */
    protected void signIn(String userName) throws Exception {
        storeSession(userName);
        // Without the acceptance, the dashboard would put the policy dialog over its first
        // section.
        server.accounts.accept(userName);
    }

    /** Runs the main looper while background tasks work, until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Twenty seconds of wall-clock time, counted across all looper rounds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Answers from background work arrive as main-looper tasks, and they run only when the
            // looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail() throws, which ends the loop. The message lists every request the server
                // has seen.
                fail("timed out waiting for " + what + " after " + server.requests);
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the server has answered the path the given number of times, then settles. */
    protected void waitForRequests(final String path, final int count) throws Exception {
        // The count is a minimum, not an exact match, so a test can wait on a path that is also
        // requested elsewhere.
        waitFor(path, () -> countRequests(path) >= count);
        settle();
    }

    protected int countRequests(String path) {
        int count = 0;
        for (String request : server.requests) {
            if (request.equals(path)) {
                count++;
            }
        }
        return count;
    }

    /** Lets answers already on their way reach the main looper, and the views lay out. */
    protected void settle() throws Exception {
        // Twenty rounds advance the looper clock by 400 ms in all, and sleep at least 200 ms in
        // real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Signs the user in and opens the dashboard, which shows its first section. */
    protected void openDashboard(String userName) throws Exception {
        signIn(userName);
        dashboard = Robolectric.setupActivity(DashboardActivity.class);
        // The first section requests the desk total, so its answer means the section has loaded.
        waitForRequests("ws/booking/cmx/desk/total", 1);
    }

    /** The view of the dashboard's section. */
    protected View section() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    protected void openSection(int menuItem, String request) throws Exception {
        // Counted before the click, so that an answer from earlier is not taken for this one.
        int asked = countRequests(request);
        shadowOf(dashboard).clickMenuItem(menuItem);
        waitForRequests(request, asked + 1);
    }

    protected static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        return day;
    }

    /** A time tomorrow as the app sends it. */
    protected static String tomorrowAt(String time) {
        // The time is appended as given, so tomorrowAt("9:00:00") keeps the unpadded hour.
        return new SimpleDateFormat("dd/MM/yyyy").format(tomorrow().getTime()) + " " + time;
    }

    protected void pickTime(View form, int field, int hour, int minute) throws Exception {
        form.findViewById(field).performClick();
        // The picker is shown through the looper. Without settling, the latest dialog would still
        // be an earlier one.
        settle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Fills a search form with tomorrow, 9:00 to 10:30, through its pickers. */
    protected void pickTomorrowMorning(View form) throws Exception {
        form.findViewById(R.id.fragmentCheckAvailabilityDateEditText).performClick();
        settle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = tomorrow();
        // DatePickerDialog and Calendar both count months from zero, so the month passes through
        // unchanged.
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(datePicker, DialogInterface.BUTTON_POSITIVE);
        pickTime(form, R.id.fragmentCheckAvailabilityFromTimeEditText, 9, 0);
        pickTime(form, R.id.fragmentCheckAvailabilityToTimeEditText, 10, 30);
    }

    /** Chooses an entry of one spinner of a search form's location dialog. */
    protected void pickLocation(View form, int spinner, int choice) throws Exception {
        form.findViewById(R.id.fragmentCheckAvailabilitySelectLocationLayout).performClick();
        Dialog location = ShadowDialog.getLatestDialog();
        ((Spinner) location.findViewById(spinner)).setSelection(choice);
        // Lets the selection's callback run before the dialog is submitted.
        settle();
        location.findViewById(R.id.dialogSubmitButton).performClick();
    }

    /** Opens the menu of a row of a booking list. */
    protected void openRowMenu(int list, int row) throws Exception {
        RecyclerView rows = (RecyclerView) section().findViewById(list);
        // A RecyclerView creates holders only when it lays out, so the row may not exist straight
        // after the section opens.
        waitFor("booking row", () -> rows.findViewHolderForAdapterPosition(row) != null);
        rows.findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.myBookingsConferenceRoomMenuImageButton).performClick();
    }

    /** Waits for a dialog showing the message, and returns it. */
    protected Dialog dialogSaying(String message) throws Exception {
        Dialog[] found = new Dialog[1];
        waitFor("dialog \"" + message + "\"", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs without the standard message view give null here and are passed over.
                TextView text = (TextView) dialog.findViewById(android.R.id.message);
                if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Presses a button of an alert dialog, framework or support. */
    protected void press(Dialog dialog, int which) throws Exception {
        // A support AlertDialog is not a framework AlertDialog. Any other dialog type fails the
        // cast.
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        settle();
    }

    protected void waitForToast(String text) throws Exception {
        // Only the latest toast is compared, so a matching toast that a later one replaced is
        // missed.
        waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The list of the menu popup shown last (a support PopupMenu shows it as a list). */
    private ListView popupList() throws Exception {
        settle();
        // Windows are listed in the order they were added. Scanning from the end finds the newest
        // popup first.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = findList(windows.get(w));
            // Menu popups list MenuItems, which sets them apart from other lists such as spinner
            // drop-downs. Empty lists are skipped before getItem(0) is called.
            if (list != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof MenuItem) {
                return list;
            }
        }
        throw new AssertionError("no popup menu");
    }

    /** The titles of the items the last menu popup shows. */
    protected List<String> popupTitles() throws Exception {
        ListView list = popupList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Chooses an item of the menu popup shown last. */
    protected void clickPopupItem(String title) throws Exception {
        ListView list = popupList();
        // popupTitles() looks the popup up again and settles once more, so the popup must still be
        // the last one shown.
        int index = popupTitles().indexOf(title);
        if (index < 0) {
            fail("no popup item " + title + " in " + popupTitles());
        }
        list.performItemClick(null, index, index);
        settle();
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first visible ListView; hidden lists are skipped.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Calls a method of a web map's JavaScript interface from another thread, as the page does. */
    protected void callFromPage(WebView web, String method, String... args) throws Exception {
        Object page = shadowOf(web).getJavascriptInterface("Android");
        Class<?>[] types = new Class<?>[args.length];
        // Only methods taking a String for every argument can be found this way.
        Arrays.fill(types, String.class);
        Method call = page.getClass().getMethod(method, types);
        Exception[] failed = new Exception[1];
        // The call runs off the main thread, so anything it does to views has to be posted to the
        // main looper. settle() then runs that work.
        Thread bridge = new Thread(() -> {
            try {
                call.invoke(page, (Object[]) args);
            } catch (Exception e) {
                // An exception on this thread would not fail the test, so it is kept and rethrown
                // after join(). invoke() wraps the method's own exception in
                // InvocationTargetException.
                failed[0] = e;
            }
        });
        bridge.start();
        bridge.join();
        if (failed[0] != null) {
            throw failed[0];
        }
        settle();
    }

    /** Waits for the activity to start another one, and starts it. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // peekNextStartedActivity() leaves the intent in place. getNextStartedActivity() below
        // takes it, so a later call sees the following start.
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        // Built with the same intent, so the new activity receives its extras.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
