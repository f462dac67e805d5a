/*
 * Robolectric tests that drive the app's desk booking screens against the test server's desk
 * double, `server.desks`, which holds each booking as a JSONObject. The tests cover the search
 * form's checks, booking from the result list, from a floor plan and from a web map, and the
 * my-bookings actions cancel, end, confirm presence and navigate, plus history. Tests that need
 * existing bookings seed them through `server.desks.book` before opening the dashboard, so the
 * list fetched on opening already holds them. Assertions then read the returned JSONObject again,
 * because later actions change its status and comment fields.
 */
package com.lanretec.nview.vertical.it.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lanretec.nview.AppTestCase;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;
import com.lanretec.nview.vertical.it.desk.bookdesk.AvailableDeskActivity;
import com.lanretec.nview.vertical.it.desk.tabs.DeskAvailabilityFragment;
import com.lanretec.nview.vertical.it.scanner.CodeScannerActivity;
import com.meltatix.cmxsdk.activity.CMXFloorActivity;
import com.meltatix.cmxsdk.floormap.FloorPOJO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Each test signs in as USER, and its bookings are the ones asserted through
 * `server.desks.bookings.of(USER)`.
 */
public class DeskBookingTest extends AppTestCase {

    /**
     * Account that opens the dashboard; bookings made by any other address must not appear in this
     * user's lists.
     */
    private static final String USER = "asha.rao@example.com";
    /**
     * Choices passed to pickLocation for the floor spinner. In these tests FLOOR_2 yields two
     * floor cards and GROUND yields a web map for floor id 211.
     */
    private static final int FLOOR_1 = 1, FLOOR_2 = 2, GROUND = 3;

    private void openDashboard() throws Exception {
        openDashboard(USER);
    }

    /** Searches desks for tomorrow 9:00 to 10:30 on a floor of the location dialog. */
    private AvailableDeskActivity search(int floorChoice, boolean lan) throws Exception {
        // The dashboard must be open before section() can return the search form.
        openDashboard();
        View form = section();
        pickTomorrowMorning(form);
        pickLocation(form, R.id.dialogSelectFloorSpinner, floorChoice);
        // The LAN box stays unticked unless asked for, so the result list is unfiltered by
        // default.
        if (lan) {
            ((CheckBox) form.findViewById(R.id.fragmentCheckAvailabilityLanCheckBox)).setChecked(true);
        }
        // Clicking starts AvailableDeskActivity from the dashboard, and next(...) builds the
        // started screen for the caller.
        form.findViewById(R.id.fragmentCheckAvailabilityButton).performClick();
        AvailableDeskActivity available = next(dashboard, AvailableDeskActivity.class);
        settle();
        return available;
    }

    /**
     * The checks fire in order: start time first, then end after start, then location, and each
     * refusal shows a toast.
     */
    @Test
    public void searchNeedsATimeRangeAheadAndALocation() throws Exception {
        openDashboard();
        View form = section();
        View check = form.findViewById(R.id.fragmentCheckAvailabilityButton);
        check.performClick();
        waitForToast("Please select start time");
        // 11:00 to 10:00 puts the end before the start, which gives the second message.
        pickTime(form, R.id.fragmentCheckAvailabilityFromTimeEditText, 11, 0);
        pickTime(form, R.id.fragmentCheckAvailabilityToTimeEditText, 10, 0);
        check.performClick();
        waitForToast("End time must be greater than Start time.");
        // Valid times leave only the location unset.
        pickTomorrowMorning(form);
        check.performClick();
        waitForToast("Please select preferred location.");

        pickLocation(form, R.id.dialogSelectFloorSpinner, FLOOR_1);
        // The date is set on the fragment directly. populateSetDate takes a 1-based month, hence
        // the +1 on Calendar's 0-based month.
        DeskAvailabilityFragment fragment = (DeskAvailabilityFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // Yesterday is past even at an hour still ahead of the clock.
        fragment.populateSetDate(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        pickTime(form, R.id.fragmentCheckAvailabilityToTimeEditText, 23, 30);
        pickTime(form, R.id.fragmentCheckAvailabilityFromTimeEditText, 23, 0);
        check.performClick();
        waitForToast("Selected time must be greater than Current time.");
        // None of the refused searches reached the server.
        assertEquals(0, countRequests("ws/desk/checkAvailability"));

        // The first of next month is ahead, though its day number is not above today's.
        day = Calendar.getInstance();
        // Rolling the month forward and then fixing day 1 makes a date ahead of today, whatever
        // today's day number is.
        day.add(Calendar.MONTH, 1);
        fragment.populateSetDate(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, 1);
        // Midnight still lies before the 23:30 end left in the form, so this search passes and
        // sends exactly one request.
        pickTime(form, R.id.fragmentCheckAvailabilityFromTimeEditText, 0, 0);
        check.performClick();
        waitForRequests("ws/desk/checkAvailability", 1);
    }

    @Test
    public void expiredSessionShowsTheServersMessage() throws Exception {
        openDashboard();
        // Replacing the stored token after sign-in makes the next call run with a session the
        // server rejects.
        SharedPreferencesData.saveSharedPreference(app, "token", "expired");
        openSection(R.id.menuDeskBookings, "ws/desk/myBookings");
        dialogSaying("Session expired please login again!!");
    }

    /**
     * Answers the question dialog with its positive button, then waits for the dialog showing the
     * outcome.
     */
    private void confirmAndExpect(String question, String answer) throws Exception {
        press(dialogSaying(question), DialogInterface.BUTTON_POSITIVE);
        dialogSaying(answer);
    }

    /**
     * Ticking a row asks for confirmation and books it; ticking a row already booked gets a
     * refusal instead.
     */
    @Test
    public void searchBooksTwoDesksFromTheListAndRefusesATakenOne() throws Exception {
        AvailableDeskActivity available = search(FLOOR_1, true);
        ListView list = (ListView) available.findViewById(R.id.bookConferenceRoomListView);
        // The free desks with a LAN port on each floor of Tower A.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Desk A-101", ((TextView) first.findViewById(R.id.deskBookingCheckBox)).getText().toString());
        assertEquals("Desk A-103", ((TextView) second.findViewById(R.id.deskBookingCheckBox)).getText().toString());

        tick(list, 0);
        confirmAndExpect("Do you want to reserve this desk?", "Booking Successful.");
        tick(list, 1);
        confirmAndExpect("Do you want to reserve this desk?", "Booking Successful.");
        // Row 0 was booked by the first tick, so this third tick must be refused and leave the
        // count at two.
        tick(list, 0);
        confirmAndExpect("Do you want to reserve this desk?", "This desk is already booked, please find another.");

        assertEquals(2, server.desks.bookings.of(USER).size());
        // Index 1 is the second booking, made from Desk A-103, which the server stores as place
        // 503.
        JSONObject booking = server.desks.bookings.of(USER).get(1);
        assertEquals("503", booking.getString("place"));
        // "from" is stored as epoch milliseconds, so it is formatted back to text to compare with
        // tomorrowAt.
        assertEquals(tomorrowAt("09:00:00"), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(booking.getLong("from")));
    }

    /** Ticks a row of the list as it is drawn now. */
    private static void tick(ListView list, int row) {
        // A null convertView makes the adapter build a fresh row, so the click acts on the
        // adapter's current data rather than on a stale view.
        list.getAdapter().getView(row, null, list).findViewById(R.id.deskBookingCheckBox).performClick();
    }

    /**
     * Another user's booking of 501 from 9:30 to 10:00 overlaps the 9:00 to 10:30 search, so Desk
     * A-101 is refused on the plan.
     */
    @Test
    public void floorPlanBooksAFreeDeskAndRefusesABookedOne() throws Exception {
        server.desks.book("ben.okafor@example.com", "501", tomorrowAt("9:30:00"), tomorrowAt("10:00:00"));
        // Searched on Floor 2, the card of Floor 1 shows Floor 1's desks.
        AvailableDeskActivity available = search(FLOOR_2, false);
        RecyclerView floors = (RecyclerView) available.findViewById(R.id.fragmentMapViewRecyclerView);
        // Two floor cards come back for this search.
        assertEquals(2, floors.getAdapter().getItemCount());
        floors.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view_map_view).performClick();
        // The plan's desks are added after the card click, so the test waits until all four are
        // present.
        waitFor("desks on the plan", () -> available.findViewById(R.id.fragmentFloorImageLayout) != null
                && ((ViewGroup) available.findViewById(R.id.fragmentFloorImageLayout)).getChildCount() == 4);
        ViewGroup tables = (ViewGroup) available.findViewById(R.id.fragmentFloorImageLayout);

        // A taken desk gets a toast, not a confirmation dialog.
        tableOf(tables, "Desk A-101").performClick();
        waitForToast("This desk is already booked, please find another.");
        tableOf(tables, "Desk A-102").performClick();
        confirmAndExpect("Do you want to reserve Desk A-102?", "Booking Successful.");
        // The only booking of USER is for Desk A-102, place 502.
        assertEquals("502", server.desks.bookings.of(USER).get(0).getString("place"));
    }

    /**
     * Finds a desk on the plan by its content description, which holds the desk's label.
     */
    private static View tableOf(ViewGroup tables, String desk) {
        for (int i = 0; i < tables.getChildCount(); i++) {
            if (desk.equals(tables.getChildAt(i).getContentDescription())) {
                return tables.getChildAt(i);
            }
        }
        // Failing here names the missing desk, rather than leaving a null to fail later.
        throw new AssertionError("no table for " + desk);
    }

    /**
     * A GROUND search shows a web map. Its URL is the server base, "nview/", the static
     * AvailableDeskActivity.mapUrl and the stored token.
     */
    @Test
    public void webMapLoadsFromTheBaseItIsHandedAndReportsItsBooking() throws Exception {
        AvailableDeskActivity available = search(GROUND, false);
        WebView web = (WebView) available.findViewById(R.id.webView);
        waitFor("web map", () -> shadowOf(web).getLastLoadedUrl() != null);
        String token = SharedPreferencesData.getSharedPrefStringValue(app, "token");
        assertEquals(server.base() + "nview/" + AvailableDeskActivity.mapUrl + "&token=" + token,
                shadowOf(web).getLastLoadedUrl());
        assertTrue(AvailableDeskActivity.mapUrl.startsWith("deskMap?floorId=211"));

        // Simulates the page calling the app's showToast with "success". The app shows a toast and
        // starts the dashboard.
        callFromPage(web, "showToast", "success");
        waitForToast("Successfully booked.");
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(available).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens my desk bookings with the booking of a desk tomorrow, and its row's menu. */
    private JSONObject openBookingMenu(String deskId) throws Exception {
        // The booking is seeded before the dashboard opens so that the first myBookings fetch
        // includes it. The server's JSONObject is returned so callers can check the status changes
        // made through the menu.
        JSONObject booking = server.desks.book(USER, deskId, tomorrowAt("9:00:00"), tomorrowAt("10:00:00"));
        openDashboard();
        openSection(R.id.menuDeskBookings, "ws/desk/myBookings");
        openRowMenu(R.id.mybookings_recycler_view, 0);
        return booking;
    }

    @Test
    public void myBookingsListsTheUsersBookings() throws Exception {
        // Two bookings of USER and one of another user. Only USER's two may be listed.
        server.desks.book(USER, "501", tomorrowAt("9:00:00"), tomorrowAt("10:00:00"));
        server.desks.book(USER, "504", tomorrowAt("11:00:00"), tomorrowAt("12:00:00"));
        server.desks.book("ben.okafor@example.com", "502", tomorrowAt("9:00:00"), tomorrowAt("10:00:00"));
        openDashboard();
        openSection(R.id.menuDeskBookings, "ws/desk/myBookings");
        RecyclerView rows = (RecyclerView) section().findViewById(R.id.mybookings_recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Waits until row 1 is bound, so both view holders exist before they are read.
        waitFor("rows", () -> rows.findViewHolderForAdapterPosition(1) != null);
        // Row 0 is the 11:00 booking of 504, shown as Desk A-201 and listed before the 9:00 one.
        View latest = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Desk A-201", ((TextView) latest.findViewById(R.id.myBookingsConferenceRoomTextView)).getText().toString());
        assertEquals("11:00:00 To 12:00:00", ((TextView) latest.findViewById(R.id.myBookingsConferenceRoomTimingTextView)).getText().toString());
        // Status text is shown with a ": " prefix.
        assertEquals(": Scheduled", ((TextView) latest.findViewById(R.id.bookings_status)).getText().toString());
    }

    @Test
    public void cancelNeedsACommentAndCancels() throws Exception {
        // Cancelling with an empty comment is refused, and the booking stays Scheduled.
        JSONObject booking = openBookingMenu("502");
        clickPopupItem("Cancel booking");
        Dialog comment = ShadowDialog.getLatestDialog();
        press(comment, DialogInterface.BUTTON_POSITIVE);
        waitForToast("Please enter comments.");
        assertEquals("Scheduled", booking.getString("status"));

        // The refused dialog has closed, so the row's menu must be opened again.
        openRowMenu(R.id.mybookings_recycler_view, 0);
        clickPopupItem("Cancel booking");
        comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.userInputDialog)).setText("Working from home");
        press(comment, DialogInterface.BUTTON_POSITIVE);
        // The comment typed in the dialog is stored on the booking along with the Cancelled
        // status.
        waitForToast("Successfully cancelled.");
        assertEquals("Cancelled", booking.getString("status"));
        assertEquals("Working from home", booking.getString("comment"));
    }

    @Test
    public void endFinishesTheBooking() throws Exception {
        // Ending a booking after confirming sets it to Completed.
        JSONObject booking = openBookingMenu("503");
        clickPopupItem("End");
        press(dialogSaying("Do you want to end this booking?"), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Your booking has been successfully ended");
        assertEquals("Completed", booking.getString("status"));
    }

    @Test
    public void presenceIsConfirmedOnlyWithTheDesksCode() throws Exception {
        // Camera and storage are granted up front, so "Confirm presence" goes on to start the
        // scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject booking = openBookingMenu("501");
        clickPopupItem("Confirm presence");
        // The scanner's intent carries the booking id under "deskBookingId".
        Intent scan = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(booking.getString("id"), scan.getStringExtra("deskBookingId"));

        // Each attempt builds a fresh scanner from the same intent.
        CodeScannerActivity wrong = Robolectric.buildActivity(CodeScannerActivity.class, scan).setup().get();
        // A code for desk 502 on a booking of 501 is refused by name, and the status does not
        // change.
        wrong.handleResult(new Result("NVIEW-DESK-502", null, null, BarcodeFormat.QR_CODE));
        dialogSaying("This code is not the code of Desk A-101.");
        assertEquals("Scheduled", booking.getString("status"));

        CodeScannerActivity right = Robolectric.buildActivity(CodeScannerActivity.class, scan).setup().get();
        // The matching code sets InProgress and closes the scanner.
        right.handleResult(new Result("NVIEW-DESK-501", null, null, BarcodeFormat.QR_CODE));
        waitForToast("Thank you for confirming, please go ahead.");
        assertTrue(right.isFinishing());
        assertEquals("InProgress", booking.getString("status"));
        // Started without a status, the scanner still closes on back.
        scan.removeExtra("status");
        CodeScannerActivity unlabeled = Robolectric.buildActivity(CodeScannerActivity.class, scan).setup().get();
        unlabeled.onBackPressed();
        assertTrue(unlabeled.isFinishing());

        // After reloading, an InProgress booking offers only Navigate and End.
        openSection(R.id.menuDeskBookings, "ws/desk/myBookings");
        openRowMenu(R.id.mybookings_recycler_view, 0);
        assertEquals(Arrays.asList("Navigate", "End"), popupTitles());
    }

    @Test
    public void navigateOpensTheFloorScreenRoutingToTheDesk() throws Exception {
        openBookingMenu("503");
        clickPopupItem("Navigate");
        // The floor screen is started after the menu click, so the test waits for it.
        waitFor("floor screen", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent floorScreen = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CMXFloorActivity.class.getName(), floorScreen.getComponent().getClassName());
        // The floor for desk 503 is 111, and the route targets the desk's coordinates 240, 300.
        FloorPOJO floor = (FloorPOJO) floorScreen.getSerializableExtra("floor");
        assertEquals("111", floor.getFloorId());
        assertTrue(floor.isPathByCoordinate());
        assertEquals(240, floor.getXCoordinate());
        assertEquals(300, floor.getYCoordinate());
    }

    @Test
    public void historyListsEndedAndCancelledBookings() throws Exception {
        // One booking ended, one cancelled with a comment, and one left Scheduled. History must
        // list only the first two.
        server.desks.bookings.end(server.desks.book(USER, "501", tomorrowAt("9:00:00"), tomorrowAt("10:00:00")));
        server.desks.bookings.cancel(server.desks.book(USER, "502", tomorrowAt("9:00:00"), tomorrowAt("10:00:00")), "Ill");
        server.desks.book(USER, "503", tomorrowAt("9:00:00"), tomorrowAt("10:00:00"));
        openDashboard();
        openSection(R.id.menuDeskHistory, "ws/desk/bookingHistory");
        RecyclerView rows = (RecyclerView) section().findViewById(R.id.bookingHistory_recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        waitFor("rows", () -> rows.findViewHolderForAdapterPosition(1) != null);
        // Row 0 is the cancelled booking of 502, Desk A-102, and row 1 the ended one.
        View cancelled = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Desk A-102", ((TextView) cancelled.findViewById(R.id.fragmentHistoryHeaderRoomTextView)).getText().toString());
        assertEquals(": Cancelled", ((TextView) cancelled.findViewById(R.id.bookings_status)).getText().toString());
        View ended = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(": Completed", ((TextView) ended.findViewById(R.id.bookings_status)).getText().toString());
    }
}
