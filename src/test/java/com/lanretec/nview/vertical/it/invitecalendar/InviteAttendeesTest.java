/*
 * Robolectric tests of the invitation screen and of concurrent contact searches. open() signs the
 * organizer in and builds InviteAttendeesActivity from an intent carrying the booking extras.
 * addFound() then types into a chip field, waits for exactly one more search request and turns the
 * single suggestion into a chip. The invitation tests fill the subject and description, press the
 * invite button, and check the toast, the next activity and what the server object from
 * AppTestCase recorded in server.mail.invitations. A separate test calls ServiceCall from five
 * threads at once and checks that every answer belongs to its own search key.
 */
package com.lanretec.nview.vertical.it.invitecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.lanretec.nview.AppTestCase;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.utils.materialchip.ContactsCompletionView;
import com.lanretec.nview.utils.materialchip.Person;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class InviteAttendeesTest extends AppTestCase {

    /**
     * Signed in before each screen opens; the sent invitation must carry this address as its
     * sender.
     */
    private static final String ORGANIZER = "carla.mendes@example.com";

    /** The invitation screen as the room list opens it after a booking. */
    private InviteAttendeesActivity open() throws Exception {
        signIn(ORGANIZER);
        // bookingId and location are read back from the sent invitation JSON, so changing them
        // here means changing the assertions in the first test too.
        Intent intent = new Intent(app, InviteAttendeesActivity.class)
                .putExtra("location", "Tower A, Floor 1, Everest")
                .putExtra("dtStart", tomorrowAt("9:00:00"))
                .putExtra("dtEnd", tomorrowAt("10:00:00"))
                .putExtra("meetingTime", " 9:00:00 To 10:00:00")
                .putExtra("meetingDate", "tomorrow")
                .putExtra("bookingId", "7001");
        // setup() takes the activity through create, start and resume before settle() runs.
        InviteAttendeesActivity invite = Robolectric.buildActivity(InviteAttendeesActivity.class, intent).setup().get();
        settle();
        return invite;
    }

    /** Types a name into a chip field and adds the first person the search suggests. */
    private Person addFound(InviteAttendeesActivity invite, int field, String typed) throws Exception {
        ContactsCompletionView view = (ContactsCompletionView) invite.findViewById(field);
        // Counted before typing, so the wait below targets exactly one new search; for the second
        // field the count is already 1 and the wait runs until it reaches 2.
        int searches = countRequests("ws/search/email");
        view.append(typed);
        waitForRequests("ws/search/email", searches + 1);
        ListAdapter found = view.getAdapter();
        // The typed text must match exactly one person in the server data, or this fails before
        // any chip is added.
        assertEquals(1, found.getCount());
        Person person = (Person) found.getItem(0);
        // addObject turns the suggestion into a chip; the Person returned here is what the
        // assertions later compare the sent addresses against.
        view.addObject(person);
        settle();
        return person;
    }

    /**
     * Sets the text directly, so no search request or suggestion is triggered, unlike addFound().
     */
    private void fill(InviteAttendeesActivity invite, int field, String text) {
        ((EditText) invite.findViewById(field)).setText(text);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invitationToTwoFoundAttendeesIsSentAndRecorded() throws Exception {
        InviteAttendeesActivity invite = open();
        Person to = addFound(invite, R.id.inviteAttendeeToCompletionView, "ben");
        Person cc = addFound(invite, R.id.inviteAttendeeCcCompletionView, "chen");
        assertEquals("ben.okafor@example.com", to.getEmail());
        // A second chip wraps to a new line, and the field grows so that the first stays in sight.
        ContactsCompletionView toField = (ContactsCompletionView) invite.findViewById(R.id.inviteAttendeeToCompletionView);
        toField.requestFocus();
        // The cc person is added to the To field as well, so it holds two chips; the sent
        // toMailAddress is still checked only at index 0.
        toField.addObject(cc);
        settle();
        assertEquals(2, toField.getLineCount());
        assertEquals(0, toField.getScrollY());
        fill(invite, R.id.inviteAttendeeSubjectEditText, "Quarterly plan");
        fill(invite, R.id.inviteAttendeeDescriptionEditText, "Targets and budget");
        // Sending reads whatever the fields hold at this moment, so every field must be filled
        // before the click.
        invite.findViewById(R.id.inviteButton).performClick();

        // The toast text must match the app's wording character for character.
        waitForToast("Meeting request send.");
        // After a successful send the screen starts the dashboard.
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
        // Index 0 is the first invitation recorded during this test.
        JSONObject sent = server.mail.invitations.get(0);
        assertEquals(ORGANIZER, sent.getString("fromMailAdress"));
        assertEquals("7001", sent.getString("bookingId"));
        assertEquals("Tower A, Floor 1, Everest", sent.getString("locationText"));
        assertEquals(to.getEmail(), sent.getJSONArray("toMailAddress").getString(0));
        assertEquals(cc.getEmail(), sent.getJSONArray("ccMailAddress").getString(0));
    }

    @Test
    public void searchesMadeTogetherEachGetTheirOwnAnswer() throws Exception {
        signIn(ORGANIZER);
        String token = SharedPreferencesData.getSharedPrefStringValue(app, "token");
        // One thread per key, so all five searches run at the same time.
        ExecutorService threads = Executors.newFixedThreadPool(5);
        // invokeAll blocks until all five callables finish; each future holds null when every one
        // of its 40 answers contained its key, or "key: answer" for the first that did not.
        List<Future<String>> wrong = threads.invokeAll(Arrays.asList(searching(token, "asha"), searching(token, "ben"),
                searching(token, "bianca"), searching(token, "carla"), searching(token, "chen")));
        threads.shutdown();
        for (Future<String> answer : wrong) {
            // get() rethrows an exception from a callable wrapped in ExecutionException, which
            // also fails the test.
            assertNull(answer.get());
        }
    }

    /** Searches the key 40 times through the app's ServiceCall; gives the first answer not about it. */
    private Callable<String> searching(String token, String key) {
        return () -> {
            // Forty rounds per key, 200 requests across the five threads, raise the chance that
            // requests overlap.
            for (int i = 0; i < 40; i++) {
                String answer = ServiceCall.initializeClient(server.base() + "ws/search/email",
                        new String[]{"token", "searchKey"}, new String[]{token, key});
                // An answer that does not mention the key it was asked for is treated as another
                // thread's answer.
                if (!answer.contains(key)) {
                    return key + ": " + answer;
                }
            }
            return null;
        };
    }

    @Test
    public void invitationWithoutSubjectIsRefused() throws Exception {
        InviteAttendeesActivity invite = open();
        addFound(invite, R.id.inviteAttendeeToCompletionView, "bia");
        fill(invite, R.id.inviteAttendeeDescriptionEditText, "Targets and budget");
        invite.findViewById(R.id.inviteButton).performClick();
        // The subject check refuses before anything is sent; settle() afterwards lets any late
        // request arrive before the list is checked.
        waitForToast("Please enter subject");
        settle();
        // An empty list proves that no invitation reached the server.
        assertTrue(server.mail.invitations.isEmpty());
    }
}
