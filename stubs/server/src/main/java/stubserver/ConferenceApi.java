/*
 * Part of the stand-in server (see StubServer): conference rooms. Searches the rooms of a campus,
 * building, floor or room for a time range, a number of attendees and facilities; books,
 * extends, ends and cancels the user's bookings, checks the user in by the room's QR code, and
 * takes support tickets for a room's facilities.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConferenceApi {

    private final StubServer server;
    public final Bookings bookings = new Bookings(7001);
    /** One {user, room, facilities, subject, description} per ticket raised. */
    public final List<JSONObject> tickets = new CopyOnWriteArrayList<>();

    ConferenceApi(StubServer server) {
        this.server = server;
        server.routeUser("ws/booking/cmx/conference/total", this::rooms);
        server.routeUser("ws/booking/cmx/conference/search", this::search);
        server.routeUser("ws/booking/cmx/conference/save1", this::book);
        server.routeUser("ws/history/cmx/myBooking/get", this::myBookings);
        server.routeUser("ws/history/cmx/bookingHistory/get", this::history);
        server.routeUser("ws/booking/cmx/conference/cancel", this::cancel);
        server.routeUser("ws/booking/endConference", this::end);
        server.routeUser("ws/booking/extend", this::extend);
        server.routeUser("ws/qr/checkConferenceQR", this::checkIn);
        server.routeUser("ws/facilities/getAll", this::facilities);
        server.routeUser("ws/history/cmx/bookingHistory/byFacilities", this::byFacilities);
        server.routeUser("ws/ticket/raise", this::raiseTicket);
        server.routePrefix("CMX/icons/", this::icon);
        server.route("nview/roomMap", this::webMap);
    }

    /** Books a room for a user, as the app's booking does; null when the room is taken. */
    public JSONObject book(String userName, String roomId, String from, String to) throws Exception {
        JSONObject booking = bookings.book(roomId, userName, Bookings.parse(from), Bookings.parse(to));
        return booking == null ? null : booking.put("attendees", "2");
    }

    private JSONArray allFacilities() throws Exception {
        JSONArray facilities = new JSONArray();
        JSONArray data = server.list("facilities");
        for (int i = 0; i < data.length(); i++) {
            facilities.put(server.facility(data.getJSONObject(i).getString("id")));
        }
        return facilities;
    }

    private JSONArray facilitiesOf(JSONObject room) throws Exception {
        JSONArray facilities = new JSONArray();
        JSONArray ids = room.getJSONArray("facilities");
        for (int i = 0; i < ids.length(); i++) {
            facilities.put(server.facility(ids.getString(i)));
        }
        return facilities;
    }

    /** A room with its place, as the app's lists read it. */
    private JSONObject describe(JSONObject room) throws Exception {
        return server.location(server.find("floors", room.getString("floor")))
                .put("confRoomName", room.getString("name")).put("confId", room.getString("id"));
    }

    private Object rooms(StubServer.Request request, JSONObject user) throws Exception {
        JSONArray rooms = new JSONArray();
        JSONArray data = server.list("rooms");
        for (int i = 0; i < data.length(); i++) {
            rooms.put(describe(data.getJSONObject(i)));
        }
        return StubServer.ok(new JSONObject().put("booking", rooms).put("facilities", allFacilities()));
    }

    /** Whether a room lies in the place the search names, at the most precise level given. */
    private boolean within(JSONObject room, StubServer.Request request) throws Exception {
        JSONObject place = describe(room);
        for (String level : new String[]{"confId", "floorId", "buildingId", "campusId"}) {
            if (!request.header(level).isEmpty()) {
                return place.getString(level).equals(request.header(level));
            }
        }
        return false;
    }

    private Object search(StubServer.Request request, JSONObject user) throws Exception {
        Date from = Bookings.parse(request.header("dateFromTime"));
        Date to = Bookings.parse(request.header("dateToTime"));
        if (from == null || to == null || !from.before(to)) {
            return StubServer.refuse("Select a valid time range.");
        }
        int attendees = Integer.parseInt(request.header("capacity"));
        JSONArray wanted = new JSONArray(request.header("facilities").isEmpty() ? "[]" : request.header("facilities"));
        JSONArray extras = new JSONArray(request.header("additionalFacilities").isEmpty() ? "[]" : request.header("additionalFacilities"));

        JSONArray rooms = new JSONArray();
        JSONArray floors = new JSONArray();
        JSONArray data = server.list("rooms");
        for (int i = 0; i < data.length(); i++) {
            JSONObject room = data.getJSONObject(i);
            if (!within(room, request) || room.getInt("capacity") < attendees
                    || !DeskApi.hasAll(room, wanted) || !DeskApi.hasAll(room, extras)) {
                continue;
            }
            boolean free = bookings.free(room.getString("id"), from.getTime(), to.getTime(), null);
            JSONObject floor = server.find("floors", room.getString("floor"));
            rooms.put(describe(room).put("capacity", String.valueOf(room.getInt("capacity")))
                    .put("coordinates", room.getString("coordinates"))
                    .put("floorMap", "maps/" + floor.getString("id") + ".png")
                    .put("status", free ? "available" : "booked")
                    .put("facilities", facilitiesOf(room)));
            JSONObject entry = null;
            for (int f = 0; f < floors.length(); f++) {
                if (floors.getJSONObject(f).getString("floorId").equals(floor.getString("id"))) {
                    entry = floors.getJSONObject(f);
                }
            }
            if (entry == null) {
                entry = server.location(floor).put("count", "0");
                floors.put(entry);
            }
            if (free) {
                entry.put("count", String.valueOf(Integer.parseInt(entry.getString("count")) + 1));
            }
        }
        String floorId = floors.length() == 1 ? floors.getJSONObject(0).getString("floorId") : request.header("floorId");
        String mapUrl = "roomMap?floorId=" + floorId
                + "&fromTime=" + URLEncoder.encode(request.header("dateFromTime"), "UTF-8")
                + "&toTime=" + URLEncoder.encode(request.header("dateToTime"), "UTF-8");
        return StubServer.ok(new JSONObject().put("checkAvailability", rooms).put("mapView", floors).put("mapUrl", mapUrl));
    }

    private Object book(StubServer.Request request, JSONObject user) throws Exception {
        JSONObject room = server.find("rooms", request.header("confId"));
        Date from = Bookings.parse(request.header("dateFromTime"));
        Date to = Bookings.parse(request.header("dateToTime"));
        if (room == null || from == null || to == null || !from.before(to)) {
            return StubServer.refuse("Conference not available.");
        }
        String attendees = request.header("noOfAttendees");
        if (attendees.matches("\\d+") && Integer.parseInt(attendees) > room.getInt("capacity")) {
            return StubServer.refuse(room.getString("name") + " holds " + room.getInt("capacity") + " people.");
        }
        JSONObject booking = bookings.book(room.getString("id"), user.getString("userName"), from, to);
        if (booking == null) {
            return StubServer.refuse("This room is already booked, please find another.");
        }
        booking.put("attendees", attendees).put("subject", request.header("subject"))
                .put("meetingName", request.header("meetingName"));
        return StubServer.ok(new JSONObject().put("saveStatus", "Success").put("bookingId", booking.getString("id")));
    }

    /** A booking as the app's booking and history lists read it. */
    private JSONObject describeBooking(JSONObject booking) throws Exception {
        JSONObject room = server.find("rooms", booking.getString("place"));
        JSONObject place = describe(room);
        String first = room.getString("coordinates").split(";")[0];
        return place.put("bookingId", booking.getString("id"))
                .put("fromTime", Bookings.format(booking.getLong("from")))
                .put("toTime", Bookings.format(booking.getLong("to")))
                .put("capacity", String.valueOf(room.getInt("capacity")))
                .put("bookingCapacity", booking.optString("attendees", "null"))
                .put("location", place.getString("buildingName") + ", " + place.getString("floorName") + ", " + room.getString("name"))
                .put("actualStartTime", Bookings.format(booking.getLong("actualStart")))
                .put("actualEndTime", Bookings.format(booking.getLong("actualEnd")))
                .put("status", booking.getString("status"))
                .put("coordinates", first)
                .put("facilities", facilitiesOf(room));
    }

    private Object list(JSONObject user, boolean active) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject booking : bookings.of(user.getString("userName"), active)) {
            list.put(describeBooking(booking));
        }
        return StubServer.ok(new JSONObject().put("myBookings", list));
    }

    private Object myBookings(StubServer.Request request, JSONObject user) throws Exception {
        return list(user, true);
    }

    private Object history(StubServer.Request request, JSONObject user) throws Exception {
        return list(user, false);
    }

    private Object cancel(StubServer.Request request, JSONObject user) throws Exception {
        String refusal = bookings.cancelFor(user.getString("userName"), request.header("bookingId"), request.header("comment"));
        return refusal != null ? StubServer.refuse(refusal) : StubServer.ok(new JSONObject().put("cancelStatus", "success"));
    }

    /** Ends the booking the query's meetingId names. */
    private Object end(StubServer.Request request, JSONObject user) throws Exception {
        String refusal = bookings.endFor(user.getString("userName"), request.query("meetingId"));
        return refusal != null ? StubServer.refuse(refusal) : StubServer.ok("Successfully ended.");
    }

    /** Moves an active booking's end to totime, when the room is free until then. */
    private Object extend(StubServer.Request request, JSONObject user) throws Exception {
        JSONObject booking = bookings.of(user.getString("userName"), request.header("confId"));
        Date to = Bookings.parse(request.header("totime"));
        if (booking == null || !Bookings.active(booking) || to == null) {
            return StubServer.refuse(StubServer.NO_BOOKING);
        }
        if (to.getTime() <= booking.getLong("to")) {
            return StubServer.refuse("The new end must be after " + Bookings.format(booking.getLong("to")) + ".");
        }
        synchronized (bookings) {
            if (!bookings.free(booking.getString("place"), booking.getLong("from"), to.getTime(), booking)) {
                return StubServer.refuse("The room is booked before then.");
            }
            booking.put("to", to.getTime());
        }
        return StubServer.ok("Successfully extended.");
    }

    private Object checkIn(StubServer.Request request, JSONObject user) throws Exception {
        return bookings.checkIn(server, "rooms", user.getString("userName"), request.header("cnfBookingId"), request.header("qrCode"));
    }

    private Object facilities(StubServer.Request request, JSONObject user) throws Exception {
        return StubServer.ok(new JSONObject().put("facilities", allFacilities()));
    }

    /** The user's active bookings of rooms that have the facilities. */
    private Object byFacilities(StubServer.Request request, JSONObject user) throws Exception {
        JSONArray wanted = new JSONArray(request.header("facilities").isEmpty() ? "[]" : request.header("facilities"));
        JSONArray list = new JSONArray();
        for (JSONObject booking : bookings.of(user.getString("userName"), true)) {
            if (DeskApi.hasAll(server.find("rooms", booking.getString("place")), wanted)) {
                list.put(describeBooking(booking));
            }
        }
        if (list.length() == 0) {
            return new JSONObject().put("status", "2")
                    .put("msg", new JSONObject().put("bookingStatus", "No booking found on this service.")).toString();
        }
        return StubServer.ok(new JSONObject().put("myBookings", list));
    }

    private Object raiseTicket(StubServer.Request request, JSONObject user) throws Exception {
        JSONObject room = server.find("rooms", request.header("tblcrId"));
        String facilities = request.header("issuesWithFacilites");
        if (room == null || facilities.isEmpty()) {
            return StubServer.refuse("Choose a room and a facility.");
        }
        tickets.add(new JSONObject().put("user", user.getString("userName")).put("room", room.getString("id"))
                .put("facilities", facilities).put("subject", request.header("subject"))
                .put("description", request.header("description")));
        return StubServer.ok("Ticket raised.");
    }

    private Object icon(StubServer.Request request) throws Exception {
        JSONArray data = server.list("facilities");
        for (int i = 0; i < data.length(); i++) {
            if (request.path.equals("CMX/" + data.getJSONObject(i).getString("facImagePath"))) {
                return FloorPlan.icon(data.getJSONObject(i).getString("color"));
            }
        }
        return null;
    }

    /**
     * The web map the app's WebView opens: the floor's free rooms, each booked by a button that
     * calls save1 and reports success and the room to the page's Android interface.
     */
    private Object webMap(StubServer.Request request) throws Exception {
        return bookings.webMap(server, request, "rooms", "/ws/booking/cmx/conference/save1", "confId",
                "dateFromTime", "dateToTime", "", "'success',name");
    }
}
