/*
 * Runs WanRequest.get against a local JDK HttpServer whose reply depends on the request path, and
 * checks how each reply reaches the HttpCallback: "empty" answers errno 1 with an empty data
 * array, "other" errno 5, "token" errno 2, and any other path a body without errno. Each call must
 * fire onHttpStart, one outcome callback, then onHttpEnd, and every request must be a GET.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WanRequestTest extends SdkTestBase {
    @Test
    public void envelopeBranches() throws Exception {
        // Port 0 lets the system choose a free port; the chosen one is read back through
        // getAddress when building base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Synchronized because the handler runs on the server's dispatcher thread while the test
        // thread reads the list.
        List<String> methods = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/", ex -> {
            methods.add(ex.getRequestMethod());
            // Drops the leading slash, so a request for /empty selects the "empty" reply.
            String p = ex.getRequestURI().getPath().substring(1);
            byte[] b = (p.equals("empty") ? "{\"errno\":1,\"msg\":\"ok\",\"data\":[]}"
                    : p.equals("other") ? "{\"errno\":5,\"msg\":\"busy\"}"
                    : p.equals("token") ? "{\"errno\":2,\"msg\":\"gone\"}" : "{\"msg\":\"x\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals("ok {}", call(a, base + "empty"));
            assertEquals("error server error：busy", call(a, base + "other"));
            // A body with no errno field gives a local error; only the prefix is asserted.
            assertTrue(call(a, base + "none").startsWith("error local error:"));
            assertEquals("error token invaild", call(a, base + "token"));
            // Four calls and exactly four GETs, so no call sent a second request.
            assertEquals(Collections.nCopies(4, "GET"), methods);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** The outcome, after checking that onHttpStart came first and onHttpEnd last. */
    private static String call(Activity a, String url) {
        List<String> seen = new ArrayList<>();
        WanRequest.getInstance().get(a, url, new HttpCallback() {
            @Override public void onHttpStart() { seen.add("start"); }
            @Override public void onHttpSuccess(String data) { seen.add("ok " + data); }
            @Override public void onHttpError(String msg) { seen.add("error " + msg); }
            @Override public void onHttpEnd() { seen.add("end"); }
        });
        await(() -> seen.size() > 1);
        settle();
        // Requires exactly three entries in this order, so a doubled outcome or a missing end
        // fails; the URL is the failure message.
        assertEquals(url, Arrays.asList("start", seen.get(1), "end"), seen);
        return seen.get(1);
    }
}
