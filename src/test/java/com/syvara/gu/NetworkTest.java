/*
 * Tests Network against an HttpServer on the loopback address and a free port, whose handler
 * records each request and answers "hello " plus the path. A download, a download with a header, a
 * refused connection and a 201 answer must each give one passDownloadedResult line keyed by its
 * dlid, and posts are checked for their form and multipart bodies byte by byte. Each result line
 * is awaited by dlid, then the queued request is polled to see what was actually sent.
 */
package com.syvara.gu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Network against a server on this machine that answers with what it was sent. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer server;
    private String url;
    /** Each request as "METHOD content-type x-key\nbody". */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private EngineLines engine;

    @Before
    public void startServer() throws IOException {
        engine = EngineLines.collect();
        // Port 0 lets the system choose a free port, read back below to build url; a backlog of 0
        // takes the server's default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // ISO-8859-1 maps each byte to one char, so binary file data and UTF-8 text keep their
            // exact byte values in the recorded string.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + exchange.getRequestHeaders().getFirst("X-Key") + "\n" + body);
            // The answer's size sets the length field: "hello /a" is 8 bytes, "hello /form" 11.
            byte[] answer = ("hello " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // Only /created answers 201, to check how a non-200 answer is reported: length 0 and
            // an empty body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/created") ? 201 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsHandTheBodyOrTheErrorToTheEngine() throws Exception {
        Network.startDownload(url + "/a", 5);
        assertEquals("passDownloadedResult dlid=5 code=200 length=8 body=hello /a", engine.await("passDownloadedResult dlid=5"));
        // "null null" means the GET carried no Content-Type and, with no header set, no X-Key.
        assertEquals("GET null null\n", requests.poll(5, TimeUnit.SECONDS));

        Network.startDownloadWithHeader(url + "/b", "X-Key", "secret", 6);
        assertEquals("passDownloadedResult dlid=6 code=200 length=8 body=hello /b", engine.await("passDownloadedResult dlid=6"));
        assertEquals("GET null secret\n", requests.poll(5, TimeUnit.SECONDS));

        int closedPort;
        // Binding a socket and closing it leaves a port nothing listens on, so the connection is
        // refused and the engine gets code 399 with an empty body.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Network.startDownload("http://127.0.0.1:" + closedPort + "/c", 7);
        assertEquals("passDownloadedResult dlid=7 code=399 length=0 body=", engine.await("passDownloadedResult dlid=7"));

        Network.startDownload(url + "/created", 10);
        assertEquals("passDownloadedResult dlid=10 code=201 length=0 body=", engine.await("passDownloadedResult dlid=10"));
        // After a short wait, no 200 line for dlid 10 may appear, so the 201 answer is reported
        // once and not followed by a second result.
        Thread.sleep(300);
        assertNull("reported once", engine.find("passDownloadedResult dlid=10 code=200"));
    }

    @Test
    public void postsFormValuesAndFiles() throws Exception {
        // Setting the same name twice under dlid 8 keeps only the later value, whose "&" and space
        // are sent as %26 and +.
        Network.setPostValue("name", "Ann Lee", 8);
        Network.setPostValue("name", "Ann & Bo", 8);
        Network.startPost(url + "/form", 8);
        assertEquals("passDownloadedResult dlid=8 code=200 length=11 body=hello /form", engine.await("passDownloadedResult dlid=8"));
        assertEquals("POST application/x-www-form-urlencoded;charset=UTF-8 null\nname=Ann+%26+Bo", requests.poll(5, TimeUnit.SECONDS));

        File picture = File.createTempFile("picture", ".png");
        byte[] bytes = new byte[5000];
        // The bytes run through 0 to 255 repeatedly, covering every byte value including CR and
        // LF, which the multipart part must carry raw.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(picture.toPath(), bytes);
        // A value and a file set under the same dlid 9 go out together as one multipart post.
        Network.setPostValue("title", "caf\u00e9", 9);
        Network.setPostFile("picture", picture.getPath(), 9);
        Network.startPost(url + "/upload", 9);
        engine.await("passDownloadedResult dlid=9 code=200");
        String request = requests.poll(5, TimeUnit.SECONDS);
        // The boundary is cut from the recorded Content-Type between "boundary=" and the next
        // space, the one before the X-Key field.
        String boundary = request.substring(request.indexOf("boundary=") + 9, request.indexOf(' ', request.indexOf("boundary=")));
        String body = request.substring(request.indexOf('\n') + 1);
        assertTrue(request, request.startsWith("POST multipart/form-data;boundary="));
        assertTrue(body, body.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\ncaf\u00c3\u00a9\r\n"));
        // The file part takes the field name as its filename and is followed by the closing
        // boundary, so the file is the last part of the body.
        assertTrue(body, body.contains("Content-Disposition: form-data; name=\"picture\";filename=\"picture\"\r\n"
                + "Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\n"
                + new String(bytes, StandardCharsets.ISO_8859_1) + "\r\n--" + boundary + "--\r\n"));
    }
}
