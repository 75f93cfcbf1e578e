/*
 * Each test starts a new ApiServer on a free port and talks to it over real HTTP with OkHttp,
 * shaping requests the way the app does. Fields go through signed(), which adds client, timestamp
 * and an MD5 sign; get() then puts them in the query and post() puts them in a JSON body. send()
 * parses every reply as a JSON object. SMS codes and the server clock are read and moved directly
 * on the server object, never over HTTP, so a test can use the real code or jump past its validity
 * without waiting.
 */
package apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huaerlala.cu.utils.MD5;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the API server stand-in that the app's jobs rest on and that no job test reaches,
 * over HTTP as the app talks to it: an SMS code works once and only before it expires, and lists
 * page.
 */
public class ServerRulesTest {
    /**
     * Content type for every post() body; the fields travel as one flat JSON object of strings.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private ApiServer server;
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so every address must come from server.url().
        // Each test gets its own new server object.
        server = new ApiServer().start(0);
    }

    @After
    public void stopServer() {
        // Runs after every test, failing ones included, so no server outlives the test that
        // started it.
        server.stop();
    }

    @Test
    public void smsCodeMustBeTheOneSentAndStillValid() throws Exception {
        String phone = "13912345678";
        JsonObject noCode = post("oauth2/authorize/register", "loginAccount", phone,
                "loginPassword", MD5.md5("secret1"), "messageCode", "1234");
        // No code has been sent to this phone yet, so any code is refused with 9081.
        assertEquals(9081, noCode.get("code").getAsInt());

        assertEquals(200, post("oauth2/sms/send", "mobilePhone", phone, "type", "1").get("code").getAsInt());
        String code = server.getSmsCode(phone);
        assertNotNull(code);
        // Picks a code sure to differ from the real one: "0001" if the real code is "0000",
        // otherwise "0000".
        String other = code.equals("0000") ? "0001" : "0000";
        assertEquals(9081, post("oauth2/authorize/register", "loginAccount", phone,
                "loginPassword", MD5.md5("secret1"), "messageCode", other).get("code").getAsInt());

        // Moves the server clock 1000 past SMS_VALIDITY, so the code that was sent now gets the
        // same 9081 refusal as a wrong one.
        server.advanceClock(Accounts.SMS_VALIDITY + 1000);
        assertEquals(9081, post("oauth2/authorize/register", "loginAccount", phone,
                "loginPassword", MD5.md5("secret1"), "messageCode", code).get("code").getAsInt());

        // A new send gives a code inside its window, and that one registers the phone.
        post("oauth2/sms/send", "mobilePhone", phone, "type", "1");
        code = server.getSmsCode(phone);
        JsonObject registered = post("oauth2/authorize/register", "loginAccount", phone,
                "loginPassword", MD5.md5("secret1"), "messageCode", code);
        assertEquals(200, registered.get("code").getAsInt());
        // Once the phone is registered, another type "1" send is refused with 7077, and the
        // password set at registration now logs in.
        assertEquals(7077, post("oauth2/sms/send", "mobilePhone", phone, "type", "1").get("code").getAsInt());
        assertEquals(200, post("oauth2/authorize/login", "loginAccount", phone,
                "loginPassword", MD5.md5("secret1")).get("code").getAsInt());
    }

    @Test
    public void listsPageByPageNumAndPageSize() throws Exception {
        // The token from this login goes into every list call as the accessToken field.
        String token = login(Seed.TRAVELLER_PHONE, Seed.TRAVELLER_PASSWORD);
        for (int i = 1; i <= 3; i++) {
            assertEquals(200, post("favourite/category/save", "accessToken", token, "categoryName", "Folder " + i)
                    .get("code").getAsInt());
        }
        // Three folders with pageSize 2: page 1 holds two and says hasMore; page 2 holds the one
        // left, "Folder 3", and says it has no more.
        JsonObject first = get("favourite/category/list", "accessToken", token, "pageNum", "1", "pageSize", "2");
        assertEquals(2, first.getAsJsonArray("list").size());
        assertTrue(first.getAsJsonObject("pagination").get("hasMore").getAsBoolean());
        JsonObject second = get("favourite/category/list", "accessToken", token, "pageNum", "2", "pageSize", "2");
        assertEquals(1, second.getAsJsonArray("list").size());
        assertEquals("Folder 3", second.getAsJsonArray("list").get(0).getAsJsonObject()
                .get("categoryName").getAsString());
        assertFalse(second.getAsJsonObject("pagination").get("hasMore").getAsBoolean());
    }

    // ---- Talking to the server as the app does ------------------------------------------------

    private String login(String phone, String password) throws Exception {
        // The password is sent as its MD5, as the app sends it. If the login fails there is no
        // data object and this line throws.
        JsonObject reply = post("oauth2/authorize/login", "loginAccount", phone, "loginPassword", MD5.md5(password));
        return reply.getAsJsonObject("data").get("accessToken").getAsString();
    }

    /** A GET with the fields as query, signed. */
    private JsonObject get(String path, String... keyValues) throws Exception {
        // The query is built from the signed map, so the sign covers exactly the values that are
        // sent.
        HttpUrl.Builder url = HttpUrl.parse(server.url() + path).newBuilder();
        for (Map.Entry<String, String> e : signed(keyValues).entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        return send(new Request.Builder().url(url.build()).build());
    }

    /** A POST with the fields as a JSON body, signed. */
    private JsonObject post(String path, String... keyValues) throws Exception {
        JsonObject body = new JsonObject();
        for (Map.Entry<String, String> e : signed(keyValues).entrySet()) {
            body.addProperty(e.getKey(), e.getValue());
        }
        return send(new Request.Builder().url(server.url() + path)
                .post(RequestBody.create(JSON, body.toString())).build());
    }

    /**
     * Reads the whole body and closes the response. Every reply, error answers included, must be a
     * JSON object or parsing throws.
     */
    private JsonObject send(Request request) throws Exception {
        try (Response response = http.newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** The fields with client, timestamp and the sign, as the app's request builders make them. */
    private static Map<String, String> signed(String... keyValues) throws Exception {
        // TreeMap keeps the keys sorted, so the signed text lists the fields in key order. get()
        // and post() send this same map.
        Map<String, String> params = new TreeMap<>();
        params.put("client", "Android");
        // The timestamp is in seconds, not milliseconds.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Reads the varargs as key/value pairs. A trailing key without a value is dropped, and a
        // repeated key keeps its last value. Caller fields can replace client or timestamp, since
        // they are put afterwards.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Empty values are left out of the signed text but are still sent. For example, {a=1,
            // b="", client=Android} is signed as "a=1&client=Android".
            if (!e.getValue().isEmpty()) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        // The sign is added only after the text is built, so it is not part of its own input.
        params.put("sign", MD5.md5(text.toString()));
        return params;
    }
}
