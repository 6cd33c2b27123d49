// Stand-in for the campaign service behind ai.velvatro.sdk (the service cannot be had here): an
// HTTPS server on loopback (okhttp's MockWebServer with a certificate made here) that answers the
// SDK's registration, session, user and event posts from what it is sent; a scanned code's event
// is answered with that code's campaign page. A campaign link a user
// followed before installing the app (followLink) comes back with the next session, and events
// are attributed to that campaign.
package standin.velvatro;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class CampaignService extends Dispatcher implements AutoCloseable {
    private final MockWebServer server = new MockWebServer();
    private final HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    /** Every request body, by path: "/event {...}". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final String appKey;
    private String followedLink;
    private JSONObject user = new JSONObject();

    /** @param appKey the key the app must present as its bearer token */
    public CampaignService(String appKey) throws IOException {
        this.appKey = appKey;
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setDispatcher(this);
        server.start();
    }

    public String baseUrl() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /** What a client must trust to reach this server. */
    public SSLSocketFactory clientSocketFactory() {
        return new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().sslSocketFactory();
    }

    /** A user followed this campaign link before the app was installed. */
    public void followLink(String url) {
        followedLink = url;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            String path = request.getPath();
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            received.add(path + " " + body);
            if (!("Bearer " + appKey).equals(request.getHeader("Authorization"))) {
                return answer(401, new JSONObject().put("code", 401).put("msg", "unknown app key"));
            }
            JSONObject data = new JSONObject().put("code", 0);
            switch (path) {
                case "/register":
                    return answer(200, data.put("device_id", Integer.toHexString(body.optString("package").hashCode())));
                case "/session":
                    data.put("session_id", "s-" + Integer.toHexString((body.optString("device") + System.nanoTime()).hashCode()));
                    if (followedLink != null) data.put("redirect_url", followedLink);
                    followedLink = null;
                    return answer(200, data);
                case "/user":
                    for (String key : new String[]{"user_id", "user_level", "nick_name", "avatar", "invite_code"}) {
                        if (body.has(key)) user.put(key, body.get(key));
                    }
                    return answer(200, data);
                case "/event":
                    return answer(200, event(body, data));
                default:
                    return answer(404, new JSONObject().put("code", 404).put("msg", "no such path"));
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody("{\"code\":400,\"msg\":\"" + e.getMessage() + "\"}");
        }
    }

    /** The event, attributed to the session's campaign and to the user who invited this one. */
    private JSONObject event(JSONObject body, JSONObject data) throws Exception {
        String name = body.getString("event");
        JSONObject eventData = body.optJSONObject("data");
        long now = System.currentTimeMillis() / 1000;
        data.put("link_hash_id", Integer.toHexString((body.optString("session_id") + name).hashCode()))
                .put("blackbox", Integer.toHexString(body.optString("package").hashCode()))
                .put("device_status", body.optString("user_id").isEmpty() ? 0 : 1)
                .put("link_data", eventData == null ? "{}" : eventData.toString())
                .put("campaign_data", new JSONObject().put("campaign_id", body.optString("project_id"))
                        .put("title", name).put("start", now).put("end", now + 86400).put("status", 1))
                .put("from_user", new JSONObject().put("user_id", body.optString("user_id"))
                        .put("invite_code", eventData != null ? eventData.optString("invite_code", user.optString("invite_code")) : user.optString("invite_code")));
        String code = eventData == null ? "" : eventData.optString("code");
        if (name.equals("code_search") && !code.isEmpty()) data.put("redirect_url", baseUrl() + "/campaign/" + code);
        return data;
    }

    private static MockResponse answer(int status, JSONObject body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
