/*
 * Part of the stand-in server (see StubServer): the people a meeting invitation can go to, and
 * the invitations themselves, which it checks and records instead of mailing them.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MailApi {

    private static final String EMAIL = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";

    private final StubServer server;
    /** Each invitation sent, as the app's JSON body. */
    public final List<JSONObject> invitations = new CopyOnWriteArrayList<>();

    MailApi(StubServer server) {
        this.server = server;
        server.routeUser("ws/getUserMails", this::everyone);
        server.routeUser("ws/search/email", this::search);
        server.routeUser("ws/outLookInvitation", this::invite);
    }

    private Object people(String prefix) throws Exception {
        JSONArray people = new JSONArray();
        JSONArray users = server.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            String name = user.getString("name").toLowerCase();
            String email = user.getString("userName").toLowerCase();
            if (name.startsWith(prefix) || email.startsWith(prefix)) {
                people.put(new JSONObject().put("name", user.getString("name")).put("email", user.getString("userName")));
            }
        }
        JSONArray mailboxes = server.list("mailboxes");
        for (int i = 0; i < mailboxes.length(); i++) {
            String email = mailboxes.getJSONObject(i).getString("email");
            if (email.startsWith(prefix)) {
                // A shared mailbox is found by its address and has no person's name.
                people.put(new JSONObject().put("email", email));
            }
        }
        return StubServer.ok(new JSONObject().put("toList", people));
    }

    private Object everyone(StubServer.Request request, JSONObject user) throws Exception {
        return people("");
    }

    /** The users whose name or e-mail starts with searchKey, and the mailboxes whose e-mail does. */
    private Object search(StubServer.Request request, JSONObject user) throws Exception {
        return people(request.header("searchKey").toLowerCase());
    }

    private Object invite(StubServer.Request request, JSONObject user) throws Exception {
        JSONObject body;
        try {
            body = new JSONObject(request.header("body"));
        } catch (Exception e) {
            return StubServer.refuse("The invitation can't be read.");
        }
        if (body.optString("subject").trim().isEmpty()) {
            return StubServer.refuse("Please enter subject");
        }
        if (body.optString("fromDateTime").isEmpty() || body.optString("toDateTime").isEmpty()) {
            return StubServer.refuse("The meeting has no time.");
        }
        int attendees = 0;
        for (String list : new String[]{"toMailAddress", "ccMailAddress"}) {
            JSONArray addresses = body.optJSONArray(list);
            for (int i = 0; addresses != null && i < addresses.length(); i++) {
                if (!addresses.getString(i).matches(EMAIL)) {
                    return StubServer.refuse("Invalid email detected");
                }
                attendees++;
            }
        }
        if (attendees == 0) {
            return StubServer.refuse("Please add atleast one email address");
        }
        invitations.add(body.put("sentBy", user.getString("userName")));
        return StubServer.ok("Meeting request sent.");
    }
}
