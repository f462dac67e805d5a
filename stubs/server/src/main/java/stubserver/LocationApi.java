/*
 * Part of the stand-in server (see StubServer): the CMX location service. It gives the campus >
 * building > floor tree, each device's floor and position (in the floor's units) by its MAC,
 * the floor plans, the points of interest, and routes between two points of a floor (in the
 * plan's pixels) along the floor's corridor.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationApi {

    private final StubServer server;
    /** Where each device is now, by MAC: {floor, x, y}. */
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();

    LocationApi(StubServer server) throws Exception {
        this.server = server;
        JSONArray known = server.list("devices");
        for (int i = 0; i < known.length(); i++) {
            JSONObject device = known.getJSONObject(i);
            devices.put(device.getString("macAddress").toUpperCase(), new JSONObject(device.toString()));
        }
        server.route("ws/location/cmx/msc/byCategory", this::campuses);
        server.route("ws/location/cmx/current/byMac", this::byMac);
        server.route("floorRest/byHierarchy", this::floorMap);
        server.route("getPoi.aspx", this::pois);
        server.route("getpath.aspx", this::pathToPoint);
        server.route("GetPoICategory.aspx", this::pathToCategory);
    }

    /** Moves a device, as the location engine does when it sees it somewhere else. */
    public void moveDevice(String macAddress, String floorId, double x, double y) throws Exception {
        devices.put(macAddress.toUpperCase(), new JSONObject().put("macAddress", macAddress)
                .put("floor", floorId).put("x", x).put("y", y));
    }

    private Object campuses(StubServer.Request request) throws Exception {
        JSONArray campuses = new JSONArray();
        JSONArray campusData = server.list("campuses");
        for (int c = 0; c < campusData.length(); c++) {
            JSONObject campus = campusData.getJSONObject(c);
            JSONArray buildings = new JSONArray();
            for (JSONObject building : server.where("buildings", "campus", campus.getString("id"))) {
                JSONArray floors = new JSONArray();
                for (JSONObject floor : server.where("floors", "building", building.getString("id"))) {
                    JSONArray zones = new JSONArray();
                    for (JSONObject zone : server.onFloor("zones", floor)) {
                        zones.put(zone.getString("name"));
                    }
                    floors.put(new JSONObject().put("name", floor.getString("name"))
                            .put("dimension", new JSONObject().put("width", floor.get("width"))
                                    .put("length", floor.get("length")).put("unit", floor.getString("unit")))
                            .put("image", "maps/" + floor.getString("id") + ".png")
                            .put("floorNumber", floor.getString("floorNumber"))
                            .put("hierarchyName", server.hierarchy(floor))
                            .put("aesUidString", floor.getString("id"))
                            .put("zones", zones));
                }
                buildings.put(new JSONObject().put("name", building.getString("name")).put("floorList", floors));
            }
            campuses.put(new JSONObject().put("name", campus.getString("name")).put("buildingList", buildings));
        }
        return StubServer.ok(new JSONObject().put("campuses", campuses));
    }

    private Object byMac(StubServer.Request request) throws Exception {
        JSONObject device = devices.get(request.header("macId").toUpperCase());
        if (device == null) {
            return StubServer.refuse("Location not found.");
        }
        JSONObject floor = server.find("floors", device.getString("floor"));
        String hierarchy = server.hierarchy(floor);
        for (JSONObject zone : server.onFloor("zones", floor)) {
            double x = device.getDouble("x");
            double y = device.getDouble("y");
            if (x >= zone.getDouble("x1") && x < zone.getDouble("x2") && y >= zone.getDouble("y1") && y < zone.getDouble("y2")) {
                hierarchy += ">" + zone.getString("name");
                break;
            }
        }
        return StubServer.ok(new JSONArray().put(new JSONObject()
                .put("macAddress", device.getString("macAddress"))
                .put("mapInfo", new JSONObject().put("floorRefId", floor.getString("id")).put("mapHierarchyString", hierarchy))
                .put("mapCoordinate", new JSONObject().put("x", device.getDouble("x")).put("y", device.getDouble("y")))));
    }

    private Object floorMap(StubServer.Request request) throws Exception {
        JSONObject floor = server.find("floors", request.header("floorId"));
        if (floor == null) {
            return StubServer.refuse("Floor not found.");
        }
        return StubServer.ok(new JSONObject()
                .put("floorMap", Base64.getEncoder().encodeToString(FloorPlan.draw(server, floor)))
                .put("floorWidth", String.valueOf(floor.getInt("pixelWidth")))
                .put("floorHeight", String.valueOf(floor.getInt("pixelHeight"))));
    }

    /** The floor a PoI request names by campus, building and floor name. */
    private JSONObject floorByNames(String campus, String building, String floorName) throws Exception {
        JSONArray floors = server.list("floors");
        for (int i = 0; i < floors.length(); i++) {
            JSONObject floor = floors.getJSONObject(i);
            if (server.hierarchy(floor).equalsIgnoreCase(campus + ">" + building + ">" + floorName)) {
                return floor;
            }
        }
        return null;
    }

    private Object pois(StubServer.Request request) throws Exception {
        JSONObject floor = floorByNames(request.query("Cname"), request.query("bname"), request.query("fname"));
        JSONArray result = new JSONArray();
        if (floor != null) {
            JSONArray list = new JSONArray();
            for (JSONObject poi : server.onFloor("pois", floor)) {
                list.put(new JSONObject().put("Name", poi.getString("name"))
                        .put("poi_x", String.valueOf(poi.getInt("x"))).put("poi_y", String.valueOf(poi.getInt("y"))));
            }
            result.put(new JSONObject().put("floor_id", floor.getString("id")).put("PoIList", list));
        }
        return result;
    }

    private Object pathToPoint(StubServer.Request request) throws Exception {
        JSONObject floor = floorByNames(request.query("Cname"), request.query("bname"), request.query("fname"));
        if (floor == null) {
            return new JSONArray();
        }
        String poiName = request.query("Poi");
        if (!poiName.equals("") && !poiName.equals("null")) {
            for (JSONObject poi : server.onFloor("pois", floor)) {
                if (poi.getString("name").equalsIgnoreCase(poiName)) {
                    return route(floor, number(request.query("X1")), number(request.query("Y1")), poi.getInt("x"), poi.getInt("y"));
                }
            }
            return new JSONArray();
        }
        return route(floor, number(request.query("X1")), number(request.query("Y1")),
                number(request.query("X2")), number(request.query("Y2")));
    }

    /** The route to the nearest point of interest of the category. */
    private Object pathToCategory(StubServer.Request request) throws Exception {
        JSONObject floor = floorByNames(request.query("Cname"), request.query("Bname"), request.query("Fname"));
        int x = number(request.query("x1"));
        int y = number(request.query("y1"));
        JSONObject nearest = null;
        if (floor != null) {
            for (JSONObject poi : server.onFloor("pois", floor)) {
                if (poi.getString("category").equalsIgnoreCase(request.query("PoICategory"))
                        && (nearest == null || distance(poi, x, y) < distance(nearest, x, y))) {
                    nearest = poi;
                }
            }
        }
        return nearest == null ? new JSONArray() : route(floor, x, y, nearest.getInt("x"), nearest.getInt("y"));
    }

    private static double distance(JSONObject poi, int x, int y) throws Exception {
        return Math.hypot(poi.getInt("x") - x, poi.getInt("y") - y);
    }

    private static int number(String value) {
        return (int) Math.round(Double.parseDouble(value));
    }

    /**
     * From the start to the corridor, along it, and on to the end: [{dist, poi:[{X, Y, IsEmpty}]}].
     */
    private static JSONArray route(JSONObject floor, int x1, int y1, int x2, int y2) throws Exception {
        int corridor = floor.getInt("corridorY");
        int[][] corners = {{x1, y1}, {x1, corridor}, {x2, corridor}, {x2, y2}};
        JSONArray points = new JSONArray();
        int length = 0;
        int[] last = null;
        for (int[] corner : corners) {
            if (last != null && last[0] == corner[0] && last[1] == corner[1]) {
                continue;
            }
            if (last != null) {
                length += Math.abs(corner[0] - last[0]) + Math.abs(corner[1] - last[1]);
            }
            points.put(new JSONObject().put("X", corner[0]).put("Y", corner[1]).put("IsEmpty", false));
            last = corner;
        }
        return new JSONArray().put(new JSONObject().put("dist", String.valueOf(length)).put("poi", points));
    }
}
