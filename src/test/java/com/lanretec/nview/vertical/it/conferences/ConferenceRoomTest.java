/*
 * Walks through conference room use as one user. The flows are: search through the availability
 * form and book from the result list or the floor plan, the row menu of my bookings (extend, end,
 * cancel, confirm presence, service support), history, and support chosen by facility. Bookings
 * are often put straight into server.conferences before the dashboard opens, so the first list
 * request already holds them. After each UI action the test reads the server's booking or ticket
 * record. Room ids map to names: 701 is Everest, 702 Kilimanjaro and 703 Denali. Facility list
 * positions start at Wifi 0 and Projector 1.
 */
package com.lanretec.nview.vertical.it.conferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lanretec.nview.AppTestCase;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;
import com.lanretec.nview.vertical.it.conferences.bookconference.AvailableRoomsActivity;
import com.lanretec.nview.vertical.it.conferences.tabs.ConferenceStatusActivity;
import com.lanretec.nview.vertical.it.scanner.Conference_CodeScannerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

public class ConferenceRoomTest extends AppTestCase {

    /**
     * All of the test's own bookings and tickets belong to this user.
     */
    private static final String USER = "ben.okafor@example.com";
    /**
     * The request the bookings section makes; counting it shows when the list has been fetched
     * again.
     */
    private static final String ROOM_BOOKINGS = "ws/history/cmx/myBooking/get";

    /** Searches rooms for tomorrow 9:00 to 10:30 in a place of the location dialog. */
    private AvailableRoomsActivity search(int spinner, int choice, String attendees, int facility) throws Exception {
        // The steps run in order: dashboard, availability section, tomorrow 9:00 to 10:30, a
        // location, then subject, meeting name and attendees. A facility tick is optional, and the
        // search ends by waiting for AvailableRoomsActivity to be started.
        openDashboard(USER);
        openSection(R.id.menuConferenceAvailability, "ws/booking/cmx/conference/total");
        View form = section();
        pickTomorrowMorning(form);
        pickLocation(form, spinner, choice);
        ((EditText) form.findViewById(R.id.fragmentCheckAvailabilitySubjectEditText)).setText("Quarterly plan");
        ((EditText) form.findViewById(R.id.fragmentCheckAvailabilityMeetingNameEditText)).setText("Planning");
        ((EditText) form.findViewById(R.id.fragmentCheckAvailabilityAttendeesEditText)).setText(attendees);
        // A negative facility means no facility is ticked, as in the floor plan test, which passes
        // -1.
        if (facility >= 0) {
            RecyclerView facilities = (RecyclerView) form.findViewById(R.id.conferenceFacilitiesRecyclerView);
            // The facility list fills from a server answer, so its row holder may not exist yet.
            waitFor("facilities", () -> facilities.findViewHolderForAdapterPosition(facility) != null);
            facilities.findViewHolderForAdapterPosition(facility).itemView.findViewById(R.id.facilityCheckbox).performClick();
        }
        form.findViewById(R.id.fragmentCheckAvailabilityButton).performClick();
        AvailableRoomsActivity available = next(dashboard, AvailableRoomsActivity.class);
        // Lets the results screen's own requests be answered before the test reads it.
        settle();
        return available;
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null if there is none.
     * The loop test checks for a ViewGroup, so a plain view skips the loop.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds a fresh row through the adapter instead of using the one on screen, so the click
     * reaches the listener that getView attaches to its checkbox.
     */
    private static void tick(ListView list, int row) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.bookConferenceRoomCheckBox).performClick();
    }

    @Test
    public void searchBooksTwoRoomsFromTheListAndRefusesATakenOne() throws Exception {
        // Floor 1 with a whiteboard for four: Everest and Kilimanjaro.
        AvailableRoomsActivity available = search(R.id.dialogSelectFloorSpinner, 1, "4", 3);
        ListView list = (ListView) available.findViewById(R.id.bookConferenceRoomListView);
        // Floor 1 with a whiteboard for four people gives two rooms, Everest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Everest", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.bookConferenceRoomCheckBox)).getText().toString());
        // Each row's facility icons load from the server once its address is known.
        RecyclerView icons = (RecyclerView) list.getChildAt(0).findViewById(R.id.conference_facilities_list);
        // The icons appear only once their images have loaded, so the wait checks for a drawable
        // and not just a child view.
        waitFor("facility icons", () -> icons.getChildCount() > 0
                && ((ImageView) icons.getChildAt(0).findViewById(R.id.facilityIcons)).getDrawable() != null);

        // For each room: confirm the booking, acknowledge the success and decline the invitation
        // question.
        for (int row : new int[]{0, 1}) {
            tick(list, row);
            press(dialogSaying("Do you want to book this room?"), DialogInterface.BUTTON_POSITIVE);
            press(dialogSaying("Booking Successful."), DialogInterface.BUTTON_POSITIVE);
            press(dialogSaying("Do you want to invite people for meeting?"), DialogInterface.BUTTON_NEGATIVE);
        }
        // Everest was booked in the first pass, so ticking it again is refused.
        tick(list, 0);
        press(dialogSaying("Do you want to book this room?"), DialogInterface.BUTTON_POSITIVE);
        dialogSaying("This room is already booked, please find another.");

        // The second booking is row 1, room 702, for four people, ending tomorrow at 10:30. Its
        // "to" is stored in milliseconds and formatted here to compare.
        assertEquals(2, server.conferences.bookings.of(USER).size());
        JSONObject booking = server.conferences.bookings.of(USER).get(1);
        assertEquals("702", booking.getString("place"));
        assertEquals("4", booking.getString("attendees"));
        assertEquals(tomorrowAt("10:30:00"), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(booking.getLong("to")));


        WebView web = (WebView) available.findViewById(R.id.webView);
        // The floor map page URL carries the session token, so it is read from the preferences.
        String token = SharedPreferencesData.getSharedPrefStringValue(app, "token");
        assertEquals(server.base() + "nview/" + AvailableRoomsActivity.mapUrl + "&token=" + token,
                shadowOf(web).getLastLoadedUrl());
        // The page's "success" call on another thread ends in the same toast and invitation
        // question as a booking from the list.
        callFromPage(web, "showToast", "success", "Tower A, Floor 1, Everest");
        waitForToast("Successfully booked.");
        dialogSaying("Do you want to invite people for meeting?");
    }

    @Test
    public void searchNeedsSubjectAndAttendeesAndFindsOnlyRoomsBigEnough() throws Exception {
        // The checks run in order: a missing subject is refused first, then 0 attendees, and 13
        // attendees is more than any room in the building holds. No results screen starts.
        openDashboard(USER);
        openSection(R.id.menuConferenceAvailability, "ws/booking/cmx/conference/total");
        View form = section();
        pickTomorrowMorning(form);
        pickLocation(form, R.id.dialogSelectBuildingSpinner, 1);
        View check = form.findViewById(R.id.fragmentCheckAvailabilityButton);
        check.performClick();
        waitForToast("Please enter subject.");
        ((EditText) form.findViewById(R.id.fragmentCheckAvailabilitySubjectEditText)).setText("All hands");
        ((EditText) form.findViewById(R.id.fragmentCheckAvailabilityAttendeesEditText)).setText("0");
        check.performClick();
        waitForToast("Please enter number of attendees.");
        ((EditText) form.findViewById(R.id.fragmentCheckAvailabilityAttendeesEditText)).setText("13");
        check.performClick();
        waitForToast("Conference rooms not available.");
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void floorPlanBooksARoom() throws Exception {
        // The building Tower A: Everest and Kilimanjaro on floor 1, Denali on floor 2.
        AvailableRoomsActivity available = search(R.id.dialogSelectBuildingSpinner, 1, "6", -1);
        RecyclerView floors = (RecyclerView) available.findViewById(R.id.fragmentMapViewRecyclerView);
        // Tower A has rooms on two floors, so the plan list has two cards; position 1 is floor 2.
        assertEquals(2, floors.getAdapter().getItemCount());
        floors.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view_map_view).performClick();
        // Rooms on the plan are views whose id is the room id, so 703 is Denali.
        waitFor("rooms on the plan", () -> available.findViewById(703) != null);
        available.findViewById(703).performClick();
        Dialog book = ShadowDialog.getLatestDialog();
        assertEquals("Denali", ((TextView) book.findViewById(R.id.customZoneNameTextView)).getText().toString());
        book.findViewById(R.id.customBookButton).performClick();
        waitForToast("Successfully booked.");
        // Accepting the invitation starts an activity given the new booking's id.
        press(dialogSaying("Do you want to invite people for meeting?"), DialogInterface.BUTTON_POSITIVE);
        JSONObject booking = server.conferences.bookings.of(USER).get(0);
        assertEquals("703", booking.getString("place"));
        waitFor("invitation", () -> shadowOf(available).peekNextStartedActivity() != null);
        assertEquals(booking.getString("id"), shadowOf(available).getNextStartedActivity().getStringExtra("bookingId"));

        // The plan's view made again stops its old timer and loads the plan, not the invitation.
        Fragment plan = available.getSupportFragmentManager().findFragmentById(R.id.output);
        // Timer threads are counted for the whole process, so the test compares before and after
        // instead of expecting a fixed number.
        long timers = timerThreads();
        available.getSupportFragmentManager().beginTransaction().detach(plan).commitNow();
        // Detaching the plan destroys its view, which should stop exactly one timer.
        waitFor("the plan's timer to stop", () -> timerThreads() == timers - 1);
        int mails = countRequests("ws/getUserMails");
        available.getSupportFragmentManager().beginTransaction().attach(plan).commitNow();
        waitFor("rooms on the new plan", () -> available.findViewById(703) != null);
        // An unchanged ws/getUserMails count shows the recreated view loads only the plan and does
        // not repeat the invitation's request.
        assertEquals(mails, countRequests("ws/getUserMails"));
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number by default, which is what this
     * counts.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Books Everest tomorrow 9:00 to 10:00 and opens my room bookings. */
    private JSONObject openBookings() throws Exception {
        // The booking is put on the server before the dashboard opens. The returned record later
        // shows the server's changes, so tests read its status and end time again after each
        // action.
        JSONObject booking = server.conferences.book(USER, "701", tomorrowAt("9:00:00"), tomorrowAt("10:00:00"));
        openDashboard(USER);
        openSection(R.id.menuConferenceBookings, ROOM_BOOKINGS);
        return booking;
    }

    @Test
    public void myBookingsListsTheUsersRooms() throws Exception {
        // Another user's booking of 702 must not appear, so the list has one row.
        server.conferences.book("asha.rao@example.com", "702", tomorrowAt("9:00:00"), tomorrowAt("10:00:00"));
        openBookings();
        RecyclerView rows = (RecyclerView) section().findViewById(R.id.mybookings_recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        waitFor("row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Everest", ((TextView) row.findViewById(R.id.myBookingsConferenceRoomTextView)).getText().toString());
        assertEquals("09:00:00 To 10:00:00", ((TextView) row.findViewById(R.id.myBookingsConferenceRoomTimingTextView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.conference_bookings_facilities_listview).getVisibility());
    }

    /**
     * Opens row 0's menu, picks Extend, sets the picker to the hour with minute 0 and confirms.
     */
    private void extendTo(int hour) throws Exception {
        openRowMenu(R.id.mybookings_recycler_view, 0);
        clickPopupItem("Extend");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void extendMovesTheEndUnlessTheRoomIsTaken() throws Exception {
        JSONObject booking = openBookings();
        extendTo(11);
        waitForToast("Successfully extended.");
        assertEquals(tomorrowAt("11:00:00"), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(booking.getLong("to")));

        // Another user takes Everest from 11:30 to 12:30, after the list was refreshed by the
        // first extend (the second bookings request). Extending to 12:00 then overlaps and is
        // refused, leaving the end at 11:00.
        server.conferences.book("asha.rao@example.com", "701", tomorrowAt("11:30:00"), tomorrowAt("12:30:00"));
        waitForRequests(ROOM_BOOKINGS, 2);
        extendTo(12);
        waitForToast("The room is booked before then.");
        assertEquals(tomorrowAt("11:00:00"), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(booking.getLong("to")));
    }

    @Test
    public void endFinishesTheBooking() throws Exception {
        JSONObject booking = openBookings();
        openRowMenu(R.id.mybookings_recycler_view, 0);
        clickPopupItem("End");
        waitForToast("Your booking has been successfully ended");
        // Ending moves the booking from Scheduled to Completed.
        assertEquals("Completed", booking.getString("status"));
    }

    @Test
    public void cancelNeedsACommentAndCancels() throws Exception {
        JSONObject booking = openBookings();
        openRowMenu(R.id.mybookings_recycler_view, 0);
        clickPopupItem("Cancel booking");
        // Confirming with the comment field empty is refused, and the booking stays Scheduled.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Please enter comments.");
        assertEquals("Scheduled", booking.getString("status"));

        openRowMenu(R.id.mybookings_recycler_view, 0);
        clickPopupItem("Cancel booking");
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.userInputDialog)).setText("Client moved the meeting");
        press(comment, DialogInterface.BUTTON_POSITIVE);
        waitForToast("Successfully cancelled.");
        assertEquals("Cancelled", booking.getString("status"));
    }

    @Test
    public void presenceIsConfirmedOnlyWithTheRoomsCode() throws Exception {
        JSONObject booking = openBookings();
        openRowMenu(R.id.mybookings_recycler_view, 0);
        clickPopupItem("Confirm presence");
        // The scanner intent carries the booking id. Both scanner activities below are built from
        // this same intent, so both check against Everest.
        Intent scan = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(booking.getString("id"), scan.getStringExtra("cnfBookingId"));

        Conference_CodeScannerActivity wrong = Robolectric.buildActivity(Conference_CodeScannerActivity.class, scan).setup().get();
        // The code of room 702 is refused with a message naming the booked room, and the status
        // does not change.
        wrong.handleResult(new Result("NVIEW-ROOM-702", null, null, BarcodeFormat.QR_CODE));
        dialogSaying("This code is not the code of Everest.");
        assertEquals("Scheduled", booking.getString("status"));

        Conference_CodeScannerActivity right = Robolectric.buildActivity(Conference_CodeScannerActivity.class, scan).setup().get();
        // Everest's own code confirms the booking and moves it to InProgress.
        right.handleResult(new Result("NVIEW-ROOM-701", null, null, BarcodeFormat.QR_CODE));
        waitForToast("Thank you for confirming, please go ahead.");
        assertEquals("InProgress", booking.getString("status"));
    }

    /** Asks support after clicking Everest's facilities in turn: Wifi, Projector, Whiteboard, Audio. */
    private String askSupport(int... clicks) throws Exception {
        // Clicks in the multi-choice list toggle items, so clicking the same position twice
        // unticks it. After two confirmations it waits for any toast, then resets the toasts so
        // the next call waits for a new one.
        openRowMenu(R.id.mybookings_recycler_view, 0);
        clickPopupItem("Service support");
        android.support.v7.app.AlertDialog support = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        for (int facility : clicks) {
            support.getListView().performItemClick(null, facility, facility);
        }
        press(support, DialogInterface.BUTTON_POSITIVE);
        press(dialogSaying("Do you want to send mail to support team?"), DialogInterface.BUTTON_POSITIVE);
        waitFor("ticket", () -> ShadowToast.getTextOfLatestToast() != null);
        String told = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return told;
    }

    @Test
    public void serviceSupportRaisesATicketForEachFacilityAsked() throws Exception {
        openBookings();
        // Projector alone gives a ticket whose facilities value is "3", not the list position 1.
        assertEquals("Mail successfully sent.", askSupport(1));
        // Wifi ticked and unticked again, then Whiteboard.
        assertEquals("Mail successfully sent.", askSupport(0, 0, 2));
        // A ticket the server refuses is not reported as sent.
        server.expireSessions();
        assertEquals("Request cannot send, please try later.", askSupport(3));
        assertEquals(2, server.conferences.tickets.size());
        assertEquals("701", server.conferences.tickets.get(0).getString("room"));
        // The values sent differ from the list positions: Projector at position 1 is "3" and
        // Whiteboard at position 2 is "4".
        assertEquals("3", server.conferences.tickets.get(0).getString("facilities"));
        assertEquals("4", server.conferences.tickets.get(1).getString("facilities"));
    }

    @Test
    public void historyListsPastBookings() throws Exception {
        // The Denali booking is ended before the section opens, so it is the only row; Everest is
        // still scheduled and is left out.
        server.conferences.bookings.end(server.conferences.book(USER, "703", tomorrowAt("9:00:00"), tomorrowAt("10:00:00")));
        server.conferences.book(USER, "701", tomorrowAt("9:00:00"), tomorrowAt("10:00:00"));
        openDashboard(USER);
        openSection(R.id.menuConferenceHistory, "ws/history/cmx/bookingHistory/get");
        RecyclerView rows = (RecyclerView) section().findViewById(R.id.bookingHistory_recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        waitFor("row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Denali", ((TextView) row.findViewById(R.id.fragmentHistoryHeaderRoomTextView)).getText().toString());
        assertEquals(": Completed", ((TextView) row.findViewById(R.id.bookings_status)).getText().toString());
    }

    @Test
    public void supportByFacilityListsItsBookingsAndRaisesATicket() throws Exception {
        server.conferences.book(USER, "701", tomorrowAt("9:00:00"), tomorrowAt("10:00:00"));
        openDashboard(USER);
        openSection(R.id.menuConferenceSupport, "ws/facilities/getAll");
        RecyclerView facilities = (RecyclerView) section().findViewById(R.id.service_support_recycler_view);
        // The facilities with a support icon: Wifi, Projector, Whiteboard, Audio, Video.
        assertEquals(5, facilities.getAdapter().getItemCount());
        waitFor("facilities", () -> facilities.findViewHolderForAdapterPosition(4) != null);

        // Position 4 is Video, which no booking of the user has, so sending is refused with a
        // toast.
        facilities.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.facilityCheckbox).performClick();
        section().findViewById(R.id.sendFab).performClick();
        waitForToast("No booking found on this service.");

        // Opening the section again gives a fresh list without the earlier tick.
        openSection(R.id.menuConferenceSupport, "ws/facilities/getAll");
        RecyclerView fresh = (RecyclerView) section().findViewById(R.id.service_support_recycler_view);
        waitFor("facilities", () -> fresh.findViewHolderForAdapterPosition(1) != null);
        // Position 1 is Projector, which Everest has, so the status screen lists the one booking.
        fresh.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.facilityCheckbox).performClick();
        section().findViewById(R.id.sendFab).performClick();
        ConferenceStatusActivity status = next(dashboard, ConferenceStatusActivity.class);
        ListView bookings = (ListView) status.findViewById(R.id.conferenceStatusListView);
        assertEquals(1, bookings.getAdapter().getCount());
        bookings.performItemClick(null, 0, 0);
        // The issue dialog's message is the room name, and its text field is found by searching
        // the dialog's view tree.
        Dialog issue = dialogSaying("Everest");
        editText(issue.getWindow().getDecorView()).setText("Projector shows no picture");
        press(issue, DialogInterface.BUTTON_POSITIVE);
        waitForToast("Mail successfully sent.");
        JSONObject ticket = server.conferences.tickets.get(0);
        assertEquals("701", ticket.getString("room"));
        // The ticket records Everest, facility "3" for Projector and the typed description.
        assertEquals("3", ticket.getString("facilities"));
        assertEquals("Projector shows no picture", ticket.getString("description"));
    }
}
