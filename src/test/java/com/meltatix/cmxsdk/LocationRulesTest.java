/*
 * Plain Robolectric tests of the rules the floor screen is built on, without the server object.
 * CoordinateConversion scales feet to plan pixels and refuses other units or non-numeric input,
 * and LocationPopulate takes the position only from the entry whose floor id matches. PoIFloor
 * drops incomplete points and sorts the rest by name, and PoIUrlGenerate stores the last route URL
 * so updatePath changes only the start. CommonParse maps failures to {"0","fail"}, and PathFloor,
 * run through route(), turns a route answer into drawn paths and turn directions. The last test
 * checks that LoadImage falls back to the URI's path when the resolver has no row.
 */
package com.meltatix.cmxsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.meltatix.cmxsdk.location.CoordinateConversion;
import com.meltatix.cmxsdk.location.LocationPopulate;
import com.meltatix.cmxsdk.path.NavigationPOJO;
import com.meltatix.cmxsdk.path.PathAsync;
import com.meltatix.cmxsdk.path.PathFloor;
import com.meltatix.cmxsdk.path.PathPOJO;
import com.meltatix.cmxsdk.path.PoIUrlGenerate;
import com.meltatix.cmxsdk.pointofinterest.PoIFloor;
import com.meltatix.cmxsdk.pointofinterest.PoIPOJO;
import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.LoadImage;
import com.meltatix.cmxsdk.utils.MessageThrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the floor screen rests on: units, positions, points of interest, route requests and
 * the directions made from a route.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    @Test
    public void positionsScaleFromFeetToPlanPixelsAndNeedFeet() throws Exception {
        // Unit, plan size 800 × 400 px and floor size 200 × 100 ft give 4 px per foot, so (50, 25)
        // ft becomes (200, 100) px.
        CoordinateConversion feet = new CoordinateConversion("FEET", 800, 400, 200, 100);
        assertArrayEquals(new float[]{200, 100}, feet.locationInPx("50", "25"), 0.01f);
        // Two failures share one message: a unit other than FEET, and a non-numeric x with FEET.
        for (CoordinateConversion wrong : new CoordinateConversion[]{
                new CoordinateConversion("METERS", 800, 400, 200, 100), feet}) {
            try {
                wrong.locationInPx(wrong == feet ? "near the lift" : "50", "25");
                fail("accepted");
            } catch (MessageThrow expected) {
                assertEquals(MessageThrow.UN_EXPECTED_UNIT, expected.getMessage());
            }
        }
    }

    @Test
    public void positionIsTakenOnlyForTheFloorShown() throws Exception {
        // The same address appears on floor 112 first and floor 111 second; asking for 111 takes
        // the second entry's hierarchy, x and y, and an id found in neither gives three nulls.
        String clients = "[{\"macAddress\":\"m\",\"mapInfo\":{\"floorRefId\":\"112\",\"mapHierarchyString\":\"A>B>Floor 2\"},\"mapCoordinate\":{\"x\":5,\"y\":6}},"
                + "{\"macAddress\":\"m\",\"mapInfo\":{\"floorRefId\":\"111\",\"mapHierarchyString\":\"A>B>Floor 1\"},\"mapCoordinate\":{\"x\":7,\"y\":8}}]";
        assertArrayEquals(new String[]{"A>B>Floor 1", "7", "8"}, LocationPopulate.populateJSON(clients, "111"));
        assertArrayEquals(new String[]{null, null, null}, LocationPopulate.populateJSON(clients, "211"));
    }

    @Test
    public void pointsOfInterestAreSortedByNameAndIncompleteOnesLeftOut() {
        ArrayList<PoIPOJO> pois = PoIFloor.populatePoIJSON("[{\"floor_id\":\"111\",\"PoIList\":["
                + "{\"Name\":\"rest room\",\"poi_x\":\"1\",\"poi_y\":\"2\"},"
                + "{\"Name\":\"Help Desk\",\"poi_x\":\"3\",\"poi_y\":null},"
                + "{\"Name\":\"Cafeteria\",\"poi_x\":\"5\",\"poi_y\":\"6\"}]}]");
        // Help Desk has a null poi_y and is left out; Cafeteria sorts before rest room.
        assertEquals(2, pois.size());
        assertEquals("Cafeteria", pois.get(0).getPoiName());
        assertEquals("rest room", pois.get(1).getPoiName());
        assertEquals(6f, pois.get(0).getPoiY(), 0f);
    }

    @Test
    public void routeUpdateMovesOnlyTheStart() {
        // Spaces become %20, and the URL is stored so that updatePath below changes only x1 and
        // y1, from 10, 20 to 30, 40.
        assertEquals("https://h/GetPoICategory.aspx?Cname=North%20Campus&Bname=Tower%20A&Fname=Floor%201&x1=10&y1=20&PoICategory=EMERGENCY",
                PoIUrlGenerate.pathByCategory("https://h/", "North Campus", "Tower A", "Floor 1", "10", "20", "EMERGENCY"));
        assertEquals("https://h/GetPoICategory.aspx?Cname=North%20Campus&Bname=Tower%20A&Fname=Floor%201&x1=30&y1=40&PoICategory=EMERGENCY",
                PoIUrlGenerate.updatePath("30", "40"));
        // Switches the stored route to the getpath.aspx form; the null X2 and Y2 appear in the URL
        // as the text "null".
        PoIUrlGenerate.pathByPoiOrTap("https://h/", "C", "B", "F", "1", "2", "Help Desk", null, null);
        // Loading the points of interest in between leaves the route alone.
        PoIUrlGenerate.poi("https://h/", "C", "B", "F");
        // Start moved to 3, 4 while the rest of the getpath route is kept.
        assertEquals("https://h/getpath.aspx?Cname=C&bname=B&fname=F&X1=3&Y1=4&Poi=Help%20Desk&X2=null&Y2=null",
                PoIUrlGenerate.updatePath("3", "4"));
    }

    @Test
    public void statusZeroOrBrokenAnswersReadAsFailure() {
        // Status "0" gives {"0","fail"} whatever msg says, and so does text that is not JSON; any
        // other status comes back with msg as text.
        assertArrayEquals(new String[]{"0", "fail"}, CommonParse.parseResponse("{\"status\":\"0\",\"msg\":\"why\"}"));
        assertArrayEquals(new String[]{"0", "fail"}, CommonParse.parseResponse("<html>"));
        assertArrayEquals(new String[]{"2", "{\"errMsg\":\"no\"}"}, CommonParse.parseResponse("{\"status\":\"2\",\"msg\":{\"errMsg\":\"no\"}}"));
    }

    /** Makes the drawing and directions of a route answer, as the floor screen does. */
    private static PathPOJO route(String answer) throws Exception {
        // A one-element array, so the anonymous callback can hand its result out.
        final PathPOJO[] made = new PathPOJO[1];
        // 800 × 400 px plan at 0.25 feet per pixel, the same scale as the floor screen's quarter
        // foot.
        PathFloor pathFloor = new PathFloor(RuntimeEnvironment.getApplication(), 800, 400, 0.25f, false);
        // Replacing pathAsync captures the built PathPOJO; the String overload is not needed here
        // and stays empty.
        pathFloor.pathAsync = new PathAsync() {
            @Override
            public void processPath(PathPOJO pathPOJO) {
                made[0] = pathPOJO;
            }

            @Override
            public void processPath(String jsonResponse) {
            }
        };
        pathFloor.execute(answer);
        // Idles the main looper every 10 ms, so a result posted to it is delivered; after 10 s the
        // method returns null.
        long end = System.currentTimeMillis() + 10000;
        while (made[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return made[0];
    }

    /** One route of an answer: its distance and its points, each "x,y". */
    private static String segment(String dist, String... points) {
        // segment("9", "100,300", "100,100") gives
        // {"dist":"9","poi":[{"X":100,"Y":300,"IsEmpty":false},{"X":100,"Y":100,"IsEmpty":false}]}.
        StringBuilder poi = new StringBuilder();
        for (String point : points) {
            String[] xy = point.split(",");
            poi.append(poi.length() == 0 ? "" : ",").append("{\"X\":").append(xy[0]).append(",\"Y\":").append(xy[1])
                    .append(",\"IsEmpty\":false}");
        }
        return "{\"dist\":\"" + dist + "\",\"poi\":[" + poi + "]}";
    }

    @Test
    public void routeWithTwoTurnsGivesTurnByTurnDirections() throws Exception {
        // Up from y 300 to 200, right from x 100 to 400, then up from 200 to 40: a right turn, a
        // left turn and the final run.
        PathPOJO made = route("[" + segment("500", "100,300", "100,200", "400,200", "400,40") + "]");
        List<NavigationPOJO> directions = made.getDirectionList();
        assertEquals(3, directions.size());
        assertEquals("Take Right", directions.get(0).getDirection());
        assertEquals(R.drawable.turn_right, directions.get(0).getImageResource());
        // The first run is 100 px × 0.25 = 25 feet.
        assertEquals(25f, directions.get(0).getDistance(), 0.01f);
        assertEquals("Take Left", directions.get(1).getDirection());
        assertEquals("To reach your destination", directions.get(2).getDirection());
        assertArrayEquals(new float[]{400, 40}, made.getEndPoints(), 0f);
        assertNotNull(made.getPath()[0]);
    }

    @Test
    public void alternativesAreTakenShortestFirstAndEachIsDrawn() throws Exception {
        // Distances 10, 12, 9 and 12 are taken in the order 9, 10, 12, 12, so path indices 2 and 3
        // are the two routes of 12.
        PathPOJO made = route("[" + segment("10", "100,300", "100,200", "400,200") + ","
                + segment("12", "0,0", "0,50") + "," + segment("9", "100,300", "100,100") + ","
                + segment("12", "500,0", "500,50") + "]");
        // The straight 9 is the shortest, so its single run gives the directions.
        List<NavigationPOJO> directions = made.getDirectionList();
        assertEquals(1, directions.size());
        assertEquals("To reach your destination", directions.get(0).getDirection());
        // 300 − 100 = 200 px × 0.25 = 50 feet.
        assertEquals(50f, directions.get(0).getDistance(), 0.01f);
        // Both routes of 12 are drawn.
        RectF third = new RectF(), fourth = new RectF();
        made.getPath()[2].computeBounds(third, true);
        made.getPath()[3].computeBounds(fourth, true);
        // Bounds from x 0 and from x 500 differ, so a tie in distance does not drop either route.
        assertNotEquals(third, fourth);
    }

    @Test
    public void imagePathFallsBackToTheUriWhenTheResolverHasNoRow() {
        // Registers a provider for the authority "photos" whose query always gives a DATA column
        // with no rows.
        ShadowContentResolver.registerProviderInternal("photos", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // With no row, the URI's own path "/plans/1" is returned.
        assertEquals("/plans/1", LoadImage.getRealPathFromURI("content://photos/plans/1", RuntimeEnvironment.getApplication()));
    }
}
