/*
 * Checks helpers the screens rely on, with no screen of the app involved: Set's text scaling,
 * ratio sizes and service addresses, how Connection builds each kind of request, BitmapTransform's
 * resizing, and whether the Gson models read the service replies. Connection is checked against a
 * throwaway local HTTP server that records each request as one line. The model and address checks
 * use the in-process service that BadanTestBase starts.
 */
package com.melvelix.badan4thai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.melvelix.badan4thai.model.ContactAPI;
import com.melvelix.badan4thai.model.SearchBadanAPI;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HelpersTest extends BadanTestBase {

    /**
     * Qualifiers are set before the activity is built so its resources and display match that
     * screen; Set is then made from that activity.
     */
    private static Set set(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return new Set(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Reads the stream to the end, closes it and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** What the service answers to a form POST, read as the app's models are fed. */
    private static String post(String path, String form) throws Exception {
        // A plain form POST to the in-process service; any status other than 200 fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(service.base() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        return read(connection.getInputStream());
    }

    @Test
    public void setScalesTextToTheReferenceScreenAndKeepsRatios() {
        // the 360x592 dp reference screen keeps sizes in both orientations
        assertEquals(13, set("w360dp-h592dp-port-xxhdpi").size(13), 0.01);
        assertEquals(13, set("w592dp-h360dp-land-xxhdpi").size(13), 0.01);
        // a small phone (under 801 px high, under 6 inches) scales against 560x800
        assertEquals(10, set("w320dp-h533dp-port-hdpi").size(15), 0.05);
        assertEquals(8, set("w533dp-h320dp-land-hdpi").size(14), 0.05);
        // a 7 inch tablet under 801 px high still uses the 360 dp reference height
        assertEquals(20, set("w1024dp-h600dp-land-mdpi").size(12), 0.05);

        Set set = set("w360dp-h640dp-port-xxhdpi");
        // Height from width at 16:9: 1080 × 9 / 16 = 607.5, dropped to 607. Back the other way,
        // 607 × 16 / 9 ≈ 1079.1 gives 1079, so a round trip can lose a pixel.
        assertEquals(607, set.getH(16, 9, 1080));
        assertEquals(1079, set.getW(16, 9, 607));
        // A zero in the ratio leaves the given size unchanged in both directions.
        assertEquals(1080, set.getH(0, 9, 1080));
        assertEquals(607, set.getW(0, 9, 607));

        // Each known key maps to a path on the base taken from the badan.service property; an
        // unknown key gives the bare base.
        assertEquals(service.base() + "/contact", set.getService("PhoneNumber"));
        assertEquals(service.base() + "/suggestion", set.getService("send"));
        assertEquals(service.base() + "/ProvinceMapping", set.getService("Province"));
        assertEquals(service.base(), set.getService("nothing"));
        // With the property cleared, getService falls back to its built-in base; the finally
        // restores the property for later tests.
        System.clearProperty("badan.service");
        try {
            assertEquals("http://badan.example/badan4thai/geolocate", set.getService("GeoLocate"));
        } finally {
            System.setProperty("badan.service", service.base());
        }
    }

    @Test
    public void connectionSendsEachRequestFormAndHandsBackBodyAndCode() throws Exception {
        final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port. Each request is recorded as method, raw query,
        // content type without parameters, X-Key header and body, and answered with 202 so the
        // code passed to the callback can be checked.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                    + " " + (type == null ? "" : type.replaceAll(";.*", "")) + " " + exchange.getRequestHeaders().getFirst("X-Key")
                    + " " + read(exchange.getRequestBody()));
            byte[] reply = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(202, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
        try {
            // A JSON body added before field pairs is dropped once pairs follow, and the pairs are
            // form-encoded with a space as %20.
            Connection form = new Connection(url);
            form.addBody("{\"dropped\":1}");
            form.addBody("name", "ก ข");
            form.addBody("n", "1");
            // The empty field after POST is an empty query string, not a missing one, since a
            // missing query would print as null.
            assertEquals("POST  application/x-www-form-urlencoded null name=%E0%B8%81%20%E0%B8%82&n=1", send(form, requests));

            File file = File.createTempFile("picture", ".png");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
            }
            Connection multipart = new Connection(url);
            multipart.addBody("note", "hi");
            // Adding a file switches the request to multipart, with the file sent under its own
            // name and an image/png part type.
            multipart.addBody("image", file);
            String request = send(multipart, requests);
            assertTrue(request, request.startsWith("POST  multipart/form-data null "));
            assertTrue(request, request.contains("name=\"note\"") && request.contains("hi"));
            assertTrue(request, request.contains("name=\"image\"; filename=\"" + file.getName() + "\"")
                    && request.contains("Content-Type: image/png") && request.contains("PNGDATA"));

            Connection json = new Connection(url);
            json.addBody("dropped", "1");
            // A raw JSON body added after a field pair wins: the pair is dropped and the body is
            // sent as application/json.
            json.addBody("{\"a\":\"ก\"}");
            json.addHeader("X-Key", "k1");
            assertEquals("POST  application/json k1 {\"a\":\"ก\"}", send(json, requests));

            // Only query pairs make a GET. These are encoded with + for a space, unlike the %20 of
            // the form body, and no content type is sent.
            Connection get = new Connection(url);
            get.addGETBody("lat", "18.79");
            get.addGETBody("name", "ก ข");
            get.addHeader("X-Key", "k2");
            assertEquals("GET lat=18.79&name=%E0%B8%81+%E0%B8%82  k2 ", send(get, requests));

            // Query pairs together with body pairs give a POST that keeps the pairs in the query
            // and the body pairs in a form body.
            Connection both = new Connection(url);
            both.addGETBody("lat", "18.79");
            both.addBody("n", "1");
            both.addHeader("X-Key", "k3");
            assertEquals("POST lat=18.79 application/x-www-form-urlencoded k3 n=1", send(both, requests));

            // An empty Connection still posts an empty form.
            assertEquals("POST  application/x-www-form-urlencoded null ", send(new Connection(url), requests));
        } finally {
            server.stop(0);
        }
    }

    /** Runs the request, checks the callback got the reply body and code, and returns what the server saw. */
    private static String send(Connection connection, BlockingQueue<String> requests) throws Exception {
        // Holds the body and code from the callback; waiting on the body alone is enough since
        // both are set in the same call.
        final Object[] reply = new Object[2];
        connection.setOnConnectionCallBackListener((json, code) -> {
            reply[0] = json;
            reply[1] = code;
        });
        connection.execute();
        waitUntil(() -> reply[0] != null);
        assertArrayEquals(new Object[]{"{\"ok\":1}", 202}, reply);
        // The poll returns null after five seconds if the server saw nothing, which then fails the
        // caller's comparison.
        return requests.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void bitmapTransformFitsTheLongerSideKeepingTheRatio() {
        // 800x600 is the box, and the scale is the smaller of the two side ratios. 2000x1000 gets
        // min(0.4, 0.6) = 0.4, giving 800x400, and 1000x2000 gets min(0.8, 0.3) = 0.3, giving
        // 300x600.
        BitmapTransform transform = new BitmapTransform(800, 600);
        Bitmap wide = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        Bitmap scaled = transform.transform(wide);
        assertEquals(800, scaled.getWidth());
        assertEquals(400, scaled.getHeight());
        // The source bitmap is recycled once scaled, so callers must not use it afterwards.
        assertTrue(wide.isRecycled());
        Bitmap tall = transform.transform(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
        assertEquals(300, tall.getWidth());
        assertEquals(600, tall.getHeight());
        // The key is the box size alone, so every transform with the same box shares it.
        assertEquals("800x600", transform.key());
    }

    @Test
    public void modelsReadTheServiceReplies() throws Exception {
        // An empty form to /contact returns the reply the contact screen caches; the models must
        // read its nested number groups and its address.
        ContactAPI contact = new Gson().fromJson(post("/contact", ""), ContactAPI.class);
        assertEquals(2, contact.contacts.length);
        assertEquals("ฝ่ายบริการเจาะบ่อน้ำบาดาล", contact.contacts[1].name);
        assertEquals(3, contact.contacts[1].tel_groups.length);
        assertEquals("02-000-0202", contact.contacts[1].tel_groups[1].tel);
        assertEquals("info@badan.example", contact.address.email);
        assertEquals("กรมทรัพยากรน้ำบาดาล", contact.address.title);

        SearchBadanAPI search = new Gson().fromJson(
                post("/SearchBadan", "province_code=50&ampher_code=5001&tambol_code=500101"), SearchBadanAPI.class);
        assertEquals(3, search.point.length);
        assertEquals(1003, search.point[1].wellId);
        assertEquals(2, search.point[1].typeId);
        assertEquals(18.793, search.point[1].lat, 1e-9);
        assertEquals(98.986, search.point[1].lon, 1e-9);
        assertTrue(search.point[1].location.contains("จ.เชียงใหม่"));
        assertTrue(search.areaPoint.length > 2);
        assertTrue(search.areaColor.length() > 0);
        assertEquals("3", search.detail.wellCount);
        assertTrue(search.detail.deepAVG.endsWith(" เมตร"));
    }
}
