/*
 * Part of the stand-in server (see StubServer): the bookings of desks or of rooms, kept in
 * memory. A booking is Scheduled, then InProgress once checked in by QR, and ends Completed or
 * Cancelled; two bookings of one place may not overlap while either is Scheduled or InProgress.
 */
package stubserver;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Bookings {

    static final String SCHEDULED = "Scheduled", IN_PROGRESS = "InProgress", COMPLETED = "Completed",
            CANCELLED = "Cancelled";

    private final List<JSONObject> all = new ArrayList<>();
    private int nextId;

    Bookings(int firstId) {
        nextId = firstId;
    }

    /** Reads the app's "dd/MM/yyyy H:mm:ss" or "yyyy-MM-dd H:mm:ss" times; null for other text. */
    static Date parse(String time) {
        for (String pattern : new String[]{"dd/MM/yyyy H:mm:ss", "yyyy-MM-dd H:mm:ss"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(time.trim());
            } catch (ParseException e) {
                // try the other form
            }
        }
        return null;
    }

    static String format(long time) {
        return time == 0 ? "null" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(time));
    }

    static boolean active(JSONObject booking) throws Exception {
        String status = booking.getString("status");
        return status.equals(SCHEDULED) || status.equals(IN_PROGRESS);
    }

    /** Whether the place is free from start to end, leaving out one booking (or none). */
    synchronized boolean free(String place, long start, long end, JSONObject except) throws Exception {
        for (JSONObject booking : all) {
            if (booking != except && booking.getString("place").equals(place) && active(booking)
                    && start < booking.getLong("to") && booking.getLong("from") < end) {
                return false;
            }
        }
        return true;
    }

    /** Books the place if it is free; null when it is not. */
    public synchronized JSONObject book(String place, String user, Date from, Date to) throws Exception {
        if (!free(place, from.getTime(), to.getTime(), null)) {
            return null;
        }
        JSONObject booking = new JSONObject().put("id", String.valueOf(nextId++)).put("place", place)
                .put("user", user).put("from", from.getTime()).put("to", to.getTime())
                .put("status", SCHEDULED).put("actualStart", 0L).put("actualEnd", 0L);
        all.add(booking);
        return booking;
    }

    /** The user's booking with the id, or null. */
    synchronized JSONObject of(String user, String id) throws Exception {
        for (JSONObject booking : all) {
            if (booking.getString("id").equals(id) && booking.getString("user").equals(user)) {
                return booking;
            }
        }
        return null;
    }

    /** The user's bookings, in the order they were made. */
    public synchronized List<JSONObject> of(String user) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject booking : all) {
            if (booking.getString("user").equals(user)) {
                found.add(booking);
            }
        }
        return found;
    }

    synchronized List<JSONObject> of(String user, boolean active) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject booking : of(user)) {
            if (active(booking) == active) {
                found.add(booking);
            }
        }
        return found;
    }

    /** Ends the user's active booking now; the refusal, or null when it is ended. */
    synchronized String endFor(String user, String id) throws Exception {
        return end(of(user, id)) == null ? StubServer.NO_BOOKING : null;
    }

    /** Cancels the user's Scheduled booking, which needs a reason; the refusal, or null when it is cancelled. */
    synchronized String cancelFor(String user, String id, String comment) throws Exception {
        if (comment.isEmpty()) {
            return "Please enter comments.";
        }
        return cancel(of(user, id), comment) == null ? StubServer.NO_BOOKING : null;
    }

    /**
     * The web map the app's WebView opens: the free places (of the data list) of the floor in the
     * request's range, each booked by a button that calls the booking path with the place's id
     * in placeHeader and the range in fromHeader and toHeader, and reports success to the page's
     * Android interface with the given arguments (name is the place's name).
     */
    Object webMap(StubServer server, StubServer.Request request, String list, String path, String placeHeader,
                  String fromHeader, String toHeader, String extraHeaders, String reported) throws Exception {
        JSONObject floor = server.find("floors", request.query("floorId"));
        Date from = parse(request.query("fromTime"));
        Date to = parse(request.query("toTime"));
        if (floor == null || from == null || to == null) {
            return null;
        }
        StringBuilder page = new StringBuilder("<html><body><h3>").append(floor.getString("name")).append("</h3>");
        for (JSONObject place : server.onFloor(list, floor)) {
            if (free(place.getString("id"), from.getTime(), to.getTime(), null)) {
                page.append("<p><button onclick=\"book('").append(place.getString("id")).append("','")
                        .append(place.getString("name")).append("')\">").append(place.getString("name")).append("</button></p>");
            }
        }
        return page.append("<script>function book(place,name){var r=new XMLHttpRequest();")
                .append("r.open('GET','").append(path).append("');")
                .append("r.setRequestHeader('").append(placeHeader).append("',place);").append(extraHeaders)
                .append("r.setRequestHeader('").append(fromHeader).append("','").append(request.query("fromTime")).append("');")
                .append("r.setRequestHeader('").append(toHeader).append("','").append(request.query("toTime")).append("');")
                .append("r.setRequestHeader('token','").append(request.query("token")).append("');")
                .append("r.onload=function(){var a=JSON.parse(r.responseText);")
                .append("if(a.status=='1'){Android.showToast(").append(reported).append(");}else{alert(a.msg.errMsg);}};r.send();}")
                .append("</script></body></html>").toString();
    }

    /** Ends an active booking now; null when it can't be ended, else the booking. */
    public synchronized JSONObject end(JSONObject booking) throws Exception {
        if (booking == null || !active(booking)) {
            return null;
        }
        return booking.put("status", COMPLETED).put("actualEnd", System.currentTimeMillis());
    }

    /** Cancels a booking not yet started, with the user's reason. */
    public synchronized JSONObject cancel(JSONObject booking, String comment) throws Exception {
        if (booking == null || !booking.getString("status").equals(SCHEDULED)) {
            return null;
        }
        return booking.put("status", CANCELLED).put("comment", comment);
    }

    /**
     * Checks the user's Scheduled booking in, so that it starts now, when the code is the QR code
     * of its place (an entry of the data list).
     */
    synchronized Object checkIn(StubServer server, String list, String user, String id, String code) throws Exception {
        JSONObject booking = of(user, id);
        if (booking == null || !booking.getString("status").equals(SCHEDULED)) {
            return StubServer.refuse(StubServer.NO_BOOKING);
        }
        JSONObject place = server.find(list, booking.getString("place"));
        if (!place.getString("qrCode").equals(code)) {
            return StubServer.refuse("This code is not the code of " + place.getString("name") + ".");
        }
        booking.put("status", IN_PROGRESS).put("actualStart", System.currentTimeMillis());
        return StubServer.ok("Thank you for confirming, please go ahead.");
    }
}
