/*
 * Part of the stand-in server (see StubServer): desk booking. Finds the free desks of a floor
 * for a time range, books them, lists, cancels and ends the user's bookings, checks the user in
 * by the desk's QR code, and serves the floor plans the app shows.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Date;

public class DeskApi {

    private final StubServer server;
    public final Bookings bookings = new Bookings(9001);

    DeskApi(StubServer server) {
        this.server = server;
        server.routeUser("ws/booking/cmx/desk/total", this::floors);
        server.routeUser("ws/desk/checkAvailability", this::availability);
        server.routeUser("ws/desk/booking", this::book);
        server.routeUser("ws/desk/myBookings", this::myBookings);
        server.routeUser("ws/desk/bookingHistory", this::history);
        server.routeUser("ws/desk/cancelBooking", this::cancel);
        server.routeUser("ws/desk/endDesk", this::end);
        server.routeUser("ws/qr/check", this::checkIn);
        server.routePrefix("nview/maps/", this::floorPlan);
        server.route("nview/deskMap", this::webMap);
    }

    /** Books a desk for a user, as the app's booking does; null when the desk is taken. */
    public JSONObject book(String userName, String deskId, String from, String to) throws Exception {
        return bookings.book(deskId, userName, Bookings.parse(from), Bookings.parse(to));
    }

    /** The floors that have desks, and the facilities a desk can have. */
    private Object floors(StubServer.Request request, JSONObject user) throws Exception {
        JSONArray floors = new JSONArray();
        JSONArray floorData = server.list("floors");
        for (int i = 0; i < floorData.length(); i++) {
            JSONObject floor = floorData.getJSONObject(i);
            if (!server.onFloor("desks", floor).isEmpty()) {
                floors.put(server.location(floor).put("confRoomName", "").put("confId", ""));
            }
        }
        JSONArray facilities = new JSONArray();
        for (String id : new String[]{"1", "2"}) {
            facilities.put(server.facility(id));
        }
        return StubServer.ok(new JSONObject().put("booking", floors).put("facilities", facilities));
    }

    /** Whether a desk or room has every facility of the list. */
    static boolean hasAll(JSONObject place, JSONArray wanted) throws Exception {
        String has = place.getJSONArray("facilities").toString();
        for (int i = 0; i < wanted.length(); i++) {
            if (!has.contains("\"" + wanted.getString(i) + "\"")) {
                return false;
            }
        }
        return true;
    }

    /** The desks of each floor of the chosen floor's building with their state in the range, and each floor's free desks. */
    private Object availability(StubServer.Request request, JSONObject user) throws Exception {
        Date from = Bookings.parse(request.header("fromTime"));
        Date to = Bookings.parse(request.header("toTime"));
        if (from == null || to == null || !from.before(to)) {
            return StubServer.refuse("Select a valid time range.");
        }
        JSONObject chosen = server.find("floors", request.header("floorId"));
        if (chosen == null) {
            return StubServer.refuse("Please select floor.");
        }
        String facilityText = request.header("facilitiesIds");
        JSONArray wanted = new JSONArray(facilityText.isEmpty() ? "[]" : facilityText);

        JSONArray desks = new JSONArray();
        JSONArray mapView = new JSONArray();
        for (JSONObject floor : server.where("floors", "building", chosen.getString("building"))) {
            int free = 0;
            for (JSONObject desk : server.onFloor("desks", floor)) {
                if (!hasAll(desk, wanted)) {
                    continue;
                }
                boolean available = bookings.free(desk.getString("id"), from.getTime(), to.getTime(), null);
                if (available) {
                    free++;
                }
                desks.put(describe(desk).put("status", available ? "available" : "booked"));
            }
            mapView.put(server.location(floor).put("deskCount", String.valueOf(free)));
        }
        String mapUrl = "deskMap?floorId=" + chosen.getString("id")
                + "&fromTime=" + URLEncoder.encode(request.header("fromTime"), "UTF-8")
                + "&toTime=" + URLEncoder.encode(request.header("toTime"), "UTF-8");
        return StubServer.ok(new JSONObject().put("checkAvailability", desks).put("mapView", mapView)
                .put("mapUrl", mapUrl));
    }

    /** A desk as the app's lists read it. */
    private JSONObject describe(JSONObject desk) throws Exception {
        JSONObject floor = server.find("floors", desk.getString("floor"));
        JSONObject zone = server.find("zones", desk.getString("zone"));
        JSONArray facilities = new JSONArray();
        JSONArray ids = desk.getJSONArray("facilities");
        for (int i = 0; i < ids.length(); i++) {
            facilities.put(new JSONObject().put("name", server.facility(ids.getString(i)).getString("facilityName")));
        }
        return server.location(floor).put("zonesName", zone.getString("name")).put("zonesId", zone.getString("id"))
                .put("deskName", desk.getString("name")).put("deskId", desk.getString("id"))
                .put("floorMap", "maps/" + floor.getString("id") + ".png")
                .put("coordinates", desk.getInt("x") + "," + desk.getInt("y"))
                .put("tblDeskFacilities", facilities);
    }

    private Object book(StubServer.Request request, JSONObject user) throws Exception {
        Date from = Bookings.parse(request.header("fromTime"));
        Date to = Bookings.parse(request.header("toTime"));
        if (server.find("desks", request.header("deskId")) == null || from == null || to == null || !from.before(to)) {
            return StubServer.refuse("Desk not available.");
        }
        JSONObject booking = bookings.book(request.header("deskId"), user.getString("userName"), from, to);
        if (booking == null) {
            return StubServer.refuse("This desk is already booked, please find another.");
        }
        return StubServer.ok(new JSONObject().put("bookingId", booking.getString("id")));
    }

    /** A booking as the app's booking and history lists read it. */
    private JSONObject describeBooking(JSONObject booking) throws Exception {
        JSONObject desk = server.find("desks", booking.getString("place"));
        return describe(desk).put("id", booking.getString("id"))
                .put("fromTime", Bookings.format(booking.getLong("from")))
                .put("toTime", Bookings.format(booking.getLong("to")))
                .put("bookedBy", booking.getString("user"))
                .put("actualStartTime", Bookings.format(booking.getLong("actualStart")))
                .put("actualEndTime", Bookings.format(booking.getLong("actualEnd")))
                .put("deskBookingStatus", booking.getString("status"));
    }

    private Object list(JSONObject user, boolean active) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject booking : bookings.of(user.getString("userName"), active)) {
            list.put(describeBooking(booking));
        }
        return StubServer.ok(list);
    }

    private Object myBookings(StubServer.Request request, JSONObject user) throws Exception {
        return list(user, true);
    }

    private Object history(StubServer.Request request, JSONObject user) throws Exception {
        return list(user, false);
    }

    private Object cancel(StubServer.Request request, JSONObject user) throws Exception {
        String refusal = bookings.cancelFor(user.getString("userName"), request.header("bookingId"), request.header("comment"));
        return refusal != null ? StubServer.refuse(refusal) : StubServer.ok("Successfully cancelled.");
    }

    /** Ends the booking named by the query's deskId. */
    private Object end(StubServer.Request request, JSONObject user) throws Exception {
        String refusal = bookings.endFor(user.getString("userName"), request.query("deskId"));
        return refusal != null ? StubServer.refuse(refusal) : StubServer.ok("Successfully ended.");
    }

    private Object checkIn(StubServer.Request request, JSONObject user) throws Exception {
        return bookings.checkIn(server, "desks", user.getString("userName"), request.header("deskBookingId"), request.header("qrCode"));
    }

    /**
     * The web map the app's WebView opens: the floor's free desks, each booked by a button that
     * calls ws/desk/booking and reports success to the page's Android interface.
     */
    private Object webMap(StubServer.Request request) throws Exception {
        return bookings.webMap(server, request, "desks", "/ws/desk/booking", "deskId", "fromTime", "toTime",
                "r.setRequestHeader('facilitiesIds','[]');", "'success'");
    }

    private Object floorPlan(StubServer.Request request) throws Exception {
        String name = request.path.substring("nview/maps/".length()).replace(".png", "");
        JSONObject floor = server.find("floors", name);
        return floor == null ? null : FloorPlan.draw(server, floor);
    }
}
