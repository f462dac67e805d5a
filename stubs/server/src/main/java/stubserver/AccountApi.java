/*
 * Part of the stand-in server (see StubServer): log-in, the workplace policy a user must accept,
 * and the registration of a device for push messages.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountApi {

    private final StubServer server;
    private final Set<String> policyAccepted = ConcurrentHashMap.newKeySet();
    /** One {userName, regId, macId} per registration. */
    public final List<JSONObject> devices = new CopyOnWriteArrayList<>();

    AccountApi(StubServer server) {
        this.server = server;
        server.route("ws/login", this::login);
        server.routeUser("ws/disclaimer/get", this::disclaimer);
        server.routeUser("ws/disclaimer/accept", this::accept);
        server.route("ws/device/reg", this::registerDevice);
    }

    public boolean hasAccepted(String userName) {
        return policyAccepted.contains(userName);
    }

    public void accept(String userName) {
        policyAccepted.add(userName);
    }

    private Object login(StubServer.Request request) throws Exception {
        String userName = request.header("userName");
        JSONArray users = server.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("userName").equalsIgnoreCase(userName)) {
                if (user.getString("password").equals(request.header("password"))) {
                    return StubServer.ok(new JSONObject().put("token", server.openSession(user))
                            .put("name", user.getString("name")));
                }
                return StubServer.refuse("Password is incorrect.");
            }
        }
        return StubServer.refuse("Username is incorrect.");
    }

    private Object disclaimer(StubServer.Request request, JSONObject user) throws Exception {
        boolean accepted = policyAccepted.contains(user.getString("userName"));
        return StubServer.ok(new JSONObject().put("disclaimer", server.data.getString("disclaimer"))
                .put("policyStatus", accepted ? "1" : "0"));
    }

    private Object accept(StubServer.Request request, JSONObject user) throws Exception {
        accept(user.getString("userName"));
        return StubServer.ok("Policy accepted.");
    }

    /** Answers {"success":...} itself, without the envelope, as FCMServerRegister reads it. */
    private Object registerDevice(StubServer.Request request) throws Exception {
        JSONObject user = server.user(request);
        if (user == null) {
            return new JSONObject().put("success", "failure").put("errMsg", StubServer.SESSION_EXPIRED);
        }
        devices.add(new JSONObject().put("userName", user.getString("userName"))
                .put("regId", request.header("regId")).put("macId", request.header("macId")));
        return new JSONObject().put("success", "success");
    }
}
