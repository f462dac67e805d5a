package com.meltatix.cmxsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import com.meltatix.cmxsdk.utils.MessageThrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        CoordinateConversion feet = new CoordinateConversion("FEET", 800, 400, 200, 100);
        assertArrayEquals(new float[]{200, 100}, feet.locationInPx("50", "25"), 0.01f);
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
        assertEquals(2, pois.size());
        assertEquals("Cafeteria", pois.get(0).getPoiName());
        assertEquals("rest room", pois.get(1).getPoiName());
        assertEquals(6f, pois.get(0).getPoiY(), 0f);
    }

    @Test
    public void routeUpdateMovesOnlyTheStart() {
        assertEquals("https://h/GetPoICategory.aspx?Cname=North%20Campus&Bname=Tower%20A&Fname=Floor%201&x1=10&y1=20&PoICategory=EMERGENCY",
                PoIUrlGenerate.pathByCategory("https://h/", "North Campus", "Tower A", "Floor 1", "10", "20", "EMERGENCY"));
        assertEquals("https://h/GetPoICategory.aspx?Cname=North%20Campus&Bname=Tower%20A&Fname=Floor%201&x1=30&y1=40&PoICategory=EMERGENCY",
                PoIUrlGenerate.updatePath("30", "40"));
        PoIUrlGenerate.pathByPoiOrTap("https://h/", "C", "B", "F", "1", "2", "Help Desk", null, null);
        assertEquals("https://h/getpath.aspx?Cname=C&bname=B&fname=F&X1=3&Y1=4&Poi=Help%20Desk&X2=null&Y2=null",
                PoIUrlGenerate.updatePath("3", "4"));
    }

    @Test
    public void statusZeroOrBrokenAnswersReadAsFailure() {
        assertArrayEquals(new String[]{"0", "fail"}, CommonParse.parseResponse("{\"status\":\"0\",\"msg\":\"why\"}"));
        assertArrayEquals(new String[]{"0", "fail"}, CommonParse.parseResponse("<html>"));
        assertArrayEquals(new String[]{"2", "{\"errMsg\":\"no\"}"}, CommonParse.parseResponse("{\"status\":\"2\",\"msg\":{\"errMsg\":\"no\"}}"));
    }

    @Test
    public void routeWithTwoTurnsGivesTurnByTurnDirections() throws Exception {
        final PathPOJO[] made = new PathPOJO[1];
        PathFloor pathFloor = new PathFloor(RuntimeEnvironment.getApplication(), 800, 400, 0.25f, false);
        pathFloor.pathAsync = new PathAsync() {
            @Override
            public void processPath(PathPOJO pathPOJO) {
                made[0] = pathPOJO;
            }

            @Override
            public void processPath(String jsonResponse) {
            }
        };
        pathFloor.execute("[{\"dist\":\"500\",\"poi\":[{\"X\":100,\"Y\":300,\"IsEmpty\":false},"
                + "{\"X\":100,\"Y\":200,\"IsEmpty\":false},{\"X\":400,\"Y\":200,\"IsEmpty\":false},"
                + "{\"X\":400,\"Y\":40,\"IsEmpty\":false}]}]");
        long end = System.currentTimeMillis() + 10000;
        while (made[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<NavigationPOJO> directions = made[0].getDirectionList();
        assertEquals(3, directions.size());
        assertEquals("Take Right", directions.get(0).getDirection());
        assertEquals(R.drawable.turn_right, directions.get(0).getImageResource());
        assertEquals(25f, directions.get(0).getDistance(), 0.01f);
        assertEquals("Take Left", directions.get(1).getDirection());
        assertEquals("To reach your destination", directions.get(2).getDirection());
        assertArrayEquals(new float[]{400, 40}, made[0].getEndPoints(), 0f);
        assertNotNull(made[0].getPath()[0]);
    }
}
