/*
 * Robolectric tests of the floor-map library, run against the server object from AppTestCase with
 * native graphics, so bitmaps and matrices hold real values. startExample() opens the example app
 * and points its CMXInstance URLs at server.base(). The campus test walks the nested expandable
 * lists and checks the FloorPOJO passed to CMXFloorActivity. FloorScreen builds a
 * CMXFloorActivity, waits for its plan bitmap and can run the UserLocationService the activity
 * asked to start. The tests move devices with server.location.moveDevice and wait on toasts, view
 * text and the static CMXFloorActivity.isDirectionEnable, so every FloorScreen is closed in a
 * finally block.
 */
package com.meltatix.cmxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanretec.nview.AppTestCase;
import com.meltatix.cmxsdk.activity.CMXFloorActivity;
import com.meltatix.cmxsdk.activity.CMXInstance;
import com.meltatix.cmxsdk.floormap.FloorPOJO;
import com.meltatix.cmxsdk.floormap.FloorView;
import com.meltatix.cmxsdk.location.UserLocationService;
import com.meltatix.cmxsdk.utils.ServiceCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationLibraryTest extends AppTestCase {

    /**
     * The address the example's current-floor test places on the server; the FloorPOJO screens use
     * MAC from AppTestCase instead.
     */
    private static final String EXAMPLE_MAC = "00:00:00:00:00:00";

    /** Starts the example, which stores its own server URLs, and points them at the stand-in. */
    private ExampleMainActivity startExample() {
        // The setters below must run after setup, or the URLs the example stores for itself would
        // replace them.
        ExampleMainActivity main = Robolectric.setupActivity(ExampleMainActivity.class);
        CMXInstance cmx = CMXInstance.getInstance(app);
        cmx.setCampusUrl("campusUrl", server.base() + "ws/location/cmx/msc/byCategory");
        cmx.setFloorIdUrl("floorIdUrl", server.base() + "ws/location/cmx/current/byMac");
        cmx.setFloorMapUrl("floorMapUrl", server.base() + "floorRest/byHierarchy");
        cmx.setLocationOnFloorMapUrl("locationOnFloorMap", server.base() + "ws/location/cmx/current/byMac");
        // The point-of-interest and context URLs get only the base, since page names such as
        // GetPoICategory.aspx are appended to it, as LocationRulesTest shows.
        cmx.setPoiUrl("poiUrl", server.base());
        cmx.setContextUrl("contextUrl", server.base());
        return main;
    }

    /**
     * CMXFloorActivity receives its floor as the Serializable "floor" extra.
     */
    private FloorPOJO floorOf(Intent intent) {
        return (FloorPOJO) intent.getSerializableExtra("floor");
    }

    @Test
    public void campusBrowserListsCampusesAndOpensAFloor() throws Exception {
        ExampleMainActivity main = startExample();
        main.findViewById(R.id.campusButton).performClick();
        ExampleCampusActivity campus = next(main, ExampleCampusActivity.class);
        // The campus list sits in a fragment added to R.id.container, so the test waits for that
        // fragment before settling.
        waitFor("campus list", () -> campus.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        settle();

        ExpandableListView campuses = (ExpandableListView) campus.findViewById(R.id.mapsFloorListView);
        // Two campus groups, in the order the server data lists them.
        assertEquals(2, campuses.getExpandableListAdapter().getGroupCount());
        assertEquals("North Campus", campuses.getExpandableListAdapter().getGroup(0));
        assertEquals("South Campus", campuses.getExpandableListAdapter().getGroup(1));

        // Expands North Campus; its building list then sits at child index 1, just below the group
        // row at index 0.
        campuses.performItemClick(campuses.getChildAt(0), 0, 0);
        settle();
        ExpandableListView buildings = (ExpandableListView) campuses.getChildAt(1);
        assertEquals("Tower A", buildings.getExpandableListAdapter().getGroup(0));
        // Opening Tower A gives the rows Tower A, Floor 1, Floor 2 and Tower B at indices 0 to 3,
        // so index 3 below is Tower B.
        buildings.performItemClick(buildings.getChildAt(0), 0, 0);
        settle();
        // Tower B opened last: Tower A, Floor 1, Floor 2, Tower B, Floor 1. The South Campus has a
        // Tower B too, whose floor is Level 1.
        buildings.performItemClick(buildings.getChildAt(3), 3, 3);
        settle();
        // The floor at index 4 is North Campus's Floor 1, not South Campus's Level 1, and Floor 2
        // stays at index 2, so opening Tower B left Tower A open.
        assertEquals("Floor 1", ((TextView) buildings.getChildAt(4)).getText().toString());
        TextView secondFloor = (TextView) buildings.getChildAt(2);
        assertEquals("Floor 2", secondFloor.getText().toString());
        // Clicking a floor row starts CMXFloorActivity with that floor's FloorPOJO.
        secondFloor.performClick();

        Intent opened = shadowOf(campus).getNextStartedActivity();
        assertEquals(CMXFloorActivity.class.getName(), opened.getComponent().getClassName());
        FloorPOJO floor = floorOf(opened);
        // Id, hierarchy, a width of 200 and FEET all come from the server's data for North Campus
        // > Tower A > Floor 2.
        assertEquals("112", floor.getFloorId());
        assertEquals("North Campus>Tower A>Floor 2", floor.getFloorHierarchy());
        assertEquals(200f, floor.getFloorWidth(), 0f);
        assertEquals("FEET", floor.getDimensionUnits());
    }

    @Test
    public void currentFloorStartRoutesToTheNearestEmergencyExit() throws Exception {
        // On the corridor, straight down it from the exit.
        server.location.moveDevice(EXAMPLE_MAC, "111", 30, 50);
        ExampleMainActivity main = startExample();
        main.findViewById(R.id.currentFloorButton).performClick();
        // Built from the intent the current-floor button started, so the example's own extras
        // reach the floor activity.
        ExampleFloorActivity current = Robolectric.buildActivity(ExampleFloorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The example floor activity asks the server for the floor and then passes it on to
        // another activity.
        waitFor("floor screen", () -> shadowOf(current).peekNextStartedActivity() != null);
        Intent opened = shadowOf(current).getNextStartedActivity();
        // It finishes itself after starting CMXFloorActivity, acting only as a forwarder with a
        // category route to EMERGENCY.
        assertTrue(current.isFinishing());
        FloorPOJO floor = floorOf(opened);
        assertEquals("111", floor.getFloorId());
        assertTrue(floor.isPathByCategory());
        assertEquals("EMERGENCY", floor.getCategoryName());

        FloorScreen screen = new FloorScreen(opened);
        try {
            // Starts the location service, whose position is needed before a route to the nearest
            // exit can be asked for.
            screen.followUser();
            waitFor("emergency route", () -> CMXFloorActivity.isDirectionEnable);
            // A route by category is requested from the GetPoICategory.aspx page.
            assertTrue(countRequests("GetPoICategory.aspx") > 0);
            assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.destinationImageView).getVisibility());

            // 660 plan pixels of a quarter foot each; the spoken distance moves on with the user.
            TextView feet = (TextView) screen.activity.findViewById(R.id.distanceFeetTextView);
            // 660 plan pixels at a quarter foot each give 660 × 0.25 = 165 feet.
            waitFor("distance", () -> "165 - feet".equals(feet.getText().toString()));
            assertEquals("To reach your destination",
                    ((TextView) screen.activity.findViewById(R.id.directionDescriptionTextView)).getText().toString());
            // Kept so the test can check that this speech instance is shut down once the next
            // distance is spoken.
            TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
            server.location.moveDevice(EXAMPLE_MAC, "111", 50, 50);
            // Moving the device from x = 30 to x = 50 feet, 20 feet nearer along the corridor,
            // brings 165 down to 145.
            waitFor("nearer", () -> "145 - feet".equals(feet.getText().toString()));
            assertTrue(shadowOf(first).isShutdown());
        } finally {
            screen.close();
        }
    }

    /**
     * Floor 111 of North Campus, 200 by 100 feet, with every URL on the test server; token
     * "session", MAC, id and hierarchy also form the file name of a stored plan.
     */
    private FloorPOJO firstFloor() {
        FloorPOJO floor = new FloorPOJO();
        floor.setToken("session");
        floor.setMacId(MAC);
        floor.setCampusName("North Campus");
        floor.setBuildingName("Tower A");
        floor.setFloorName("Floor 1");
        floor.setFloorId("111");
        floor.setFloorHierarchy("North Campus>Tower A>Floor 1");
        floor.setFloorWidth(200);
        floor.setFloorHeight(100);
        floor.setDimensionUnits("FEET");
        // Only the base, since PoIUrlGenerate appends the page names itself.
        floor.setPoiDomain(server.base());
        floor.setFloorMapUrl(server.base() + "floorRest/byHierarchy");
        floor.setLocationOnFloorUrl(server.base() + "ws/location/cmx/current/byMac");
        return floor;
    }

    @Test
    public void tappingThePlanRoutesToThatPoint() throws Exception {
        FloorScreen screen = new FloorScreen(new Intent(app, CMXFloorActivity.class).putExtra("floor", firstFloor()));
        try {
            // The 800 x 400 plan is drawn 320 px wide from y = 127, so view (160, 207) is plan (400, 200).
            long now = SystemClock.uptimeMillis();
            // A DOWN and an UP at the same point 50 ms apart make a single tap.
            screen.floorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 207, 0));
            screen.floorView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 207, 0));
            // Advances the main looper clock by 400 ms, so work the view posted with a delay for
            // the tap gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            waitFor("route", () -> CMXFloorActivity.isDirectionEnable);
            View destination = screen.activity.findViewById(R.id.destinationImageView);
            assertEquals(View.VISIBLE, destination.getVisibility());
            // The marker stands centred on the tap with its bottom at it: x = 160 − width/2 and y
            // = 207 − width, where the layout width also serves as height, so this holds for a
            // square marker.
            assertEquals(160 - destination.getLayoutParams().width / 2, destination.getX(), 1f);
            assertEquals(207 - destination.getLayoutParams().width, destination.getY(), 1f);
        } finally {
            screen.close();
        }
    }

    @Test
    public void floorScreenFollowsUserAndRoutesToATappedPointOfInterest() throws Exception {
        FloorScreen screen = new FloorScreen(new Intent(app, CMXFloorActivity.class).putExtra("floor", firstFloor()));
        try {
            // An 800 × 400 plan for a 200 × 100 foot floor is 4 pixels per foot.
            assertEquals(800, screen.floorView.bitmap.getWidth());
            assertEquals(400, screen.floorView.bitmap.getHeight());
            ViewGroup pois = (ViewGroup) screen.activity.findViewById(R.id.poiLayout);
            // Icons are added after the points of interest load, so the test waits for all four.
            waitFor("points of interest", () -> pois.getChildCount() == 4);

            screen.followUser();
            waitFor("first position", () -> "You are in East Wing".equals(ShadowToast.getTextOfLatestToast()));
            // Kept to show that the pulsing marker moves once the device goes from the east to the
            // west wing.
            float firstX = screen.floorView.pulsatorLayout.getX();
            server.location.moveDevice(MAC, "111", 150, 50);
            waitFor("second position", () -> "You are in West Wing".equals(ShadowToast.getTextOfLatestToast()));
            settle();
            assertNotEquals(firstX, screen.floorView.pulsatorLayout.getX(), 1f);

            // Placed in name order: Cafeteria, Fire Exit, Help Desk, Rest Room.
            ImageButton helpDesk = (ImageButton) pois.getChildAt(2);
            float planTopAlone = planTop(screen.floorView);
            // The icon's offset from the plan top is measured before any route, to compare after
            // the plan moves.
            float helpDeskBelowPlanTop = helpDesk.getY() - planTopAlone;
            helpDesk.performClick();
            clickPopupItem("Directions");
            waitFor("route", () -> CMXFloorActivity.isDirectionEnable);
            // menuItem is static, so it reflects the latest floor screen.
            assertTrue(CMXFloorActivity.menuItem.isVisible());
            // A route to a point of interest goes to getpath.aspx, unlike the category route.
            assertTrue(server.requests.contains("getpath.aspx"));

            TextView direction = (TextView) screen.activity.findViewById(R.id.directionDescriptionTextView);
            waitFor("directions", () -> direction.getText().length() > 0);
            assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.directionLayout).getVisibility());
            assertTrue(((TextView) screen.activity.findViewById(R.id.distanceFeetTextView)).getText().toString().endsWith("feet"));
            // The directions take room from the plan, which moves up; its icons move with it.
            settle();
            assertNotEquals(planTopAlone, planTop(screen.floorView), 1f);
            // Within 1 px, the icon keeps the same offset from the plan top after the plan moved
            // up.
            assertEquals(helpDeskBelowPlanTop, helpDesk.getY() - planTop(screen.floorView), 1f);

            shadowOf(screen.activity).clickMenuItem(R.id.menuClearRoute);
            // Clearing the route hides the directions again.
            assertEquals(View.GONE, screen.activity.findViewById(R.id.directionLayout).getVisibility());
        } finally {
            screen.close();
        }
    }

    @Test
    public void aStoredPlanIsShownWithoutAskingTheServer() throws Exception {
        File stored = new File(Environment.getExternalStorageDirectory(),
                "CMX/floor/temp/session_" + MAC + "_111_North Campus>Tower A>Floor 1");
        stored.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(stored)) {
            // Written as PNG at full quality, 800 × 400, the size the screen checks for.
            Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FloorScreen screen = new FloorScreen(new Intent(app, CMXFloorActivity.class).putExtra("floor", firstFloor()));
        try {
            assertEquals(800, screen.floorView.bitmap.getWidth());
            assertEquals(0, countRequests("floorRest/byHierarchy"));
        } finally {
            screen.close();
            // Removed so that later tests load the plan from the server again.
            stored.delete();
        }
    }

    @Test
    public void aSecondFloorScreenFollowsTheUserOnItsOwnFloor() throws Exception {
        FloorScreen first = new FloorScreen(new Intent(app, CMXFloorActivity.class).putExtra("floor", firstFloor()));
        // Stays null if the first screen's steps fail, so finally closes only what was built.
        FloorScreen second = null;
        try {
            first.followUser();
            waitFor("position on floor 1", () -> "You are in East Wing".equals(ShadowToast.getTextOfLatestToast()));
            FloorPOJO upstairs = firstFloor();
            upstairs.setFloorName("Floor 2");
            upstairs.setFloorId("112");
            upstairs.setFloorHierarchy("North Campus>Tower A>Floor 2");
            second = new FloorScreen(new Intent(app, CMXFloorActivity.class).putExtra("floor", upstairs));
            // Moved to floor 112 only after the second screen exists, so the "Open Plan" toast
            // must come from the screen that follows that floor.
            server.location.moveDevice(MAC, "112", 50, 50);
            second.followUser();
            waitFor("position on floor 2", () -> "You are in Open Plan".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Closed in reverse order of opening.
            if (second != null) {
                second.close();
            }
            first.close();
        }
    }

    @Test
    public void positionsAskedTogetherEachGetTheirOwnAnswer() throws Exception {
        List<Callable<String>> askers = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            // i from 1 to 5 gives five distinct addresses, placed at x = 10 to 50 feet; each
            // lambda captures its own mac.
            String mac = "02:00:00:00:00:1" + i;
            server.location.moveDevice(mac, "111", 10 * i, 50);
            askers.add(() -> {
                // Forty asks per address, 200 in all, overlap across the five threads.
                for (int ask = 0; ask < 40; ask++) {
                    String answer = ServiceCall.initializeClient(server.base() + "ws/location/cmx/current/byMac",
                            new String[]{"macId"}, new String[]{mac});
                    // An answer that does not name the asking address is treated as meant for
                    // another thread.
                    if (!answer.contains(mac)) {
                        return mac + ": " + answer;
                    }
                }
                return null;
            });
        }
        ExecutorService threads = Executors.newFixedThreadPool(askers.size());
        // invokeAll returns only after every asker has finished; get() rethrows any exception from
        // an asker.
        for (Future<String> wrong : threads.invokeAll(askers)) {
            assertNull(wrong.get());
        }
        threads.shutdown();
    }

    /** Where the top edge of the plan is drawn in the floor view. */
    private static float planTop(FloorView floorView) {
        // Plan point (0, 0) mapped through the image matrix lands where the plan's top-left corner
        // is drawn; index 1 is its y, 127 for the 800 × 400 plan at 320 px wide.
        float[] origin = {0, 0};
        floorView.getImageMatrix().mapPoints(origin);
        return origin[1];
    }

    /** A floor screen with its plan loaded, and the location service it starts. */
    private class FloorScreen {
        final ActivityController<CMXFloorActivity> controller;
        final CMXFloorActivity activity;
        FloorView floorView;

        FloorScreen(Intent intent) throws Exception {
            // setup() runs create, start and resume, which start loading the plan.
            controller = Robolectric.buildActivity(CMXFloorActivity.class, intent).setup();
            activity = controller.get();
            ViewGroup floorLayout = (ViewGroup) activity.findViewById(R.id.floorLayout);
            // The FloorView is the first child of floorLayout.
            floorView = (FloorView) floorLayout.getChildAt(0);
            // The plan loads in the background, so the bitmap stays null until it arrives.
            waitFor("floor plan", () -> floorView.bitmap != null);
            settle();
        }

        /** Runs the location service the screen started. */
        void followUser() throws Exception {
            // getNextStartedService takes the intent off the queue, so followUser() can run only
            // once per screen.
            Intent service = shadowOf(activity).getNextStartedService();
            assertNotNull(service);
            // startCommand(0, 1) passes flags 0 and start id 1, which starts location updates.
            Robolectric.buildService(UserLocationService.class, service).create().startCommand(0, 1);
        }

        void close() {
            // Takes the activity through pause, stop and destroy in the order Android does.
            controller.pause().stop().destroy();
        }
    }
}
