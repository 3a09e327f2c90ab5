/*
 * Tests the upload side effect of parsing, and the shutdown hook. The first test runs a local HTTP
 * server, decodes each base64 request body to JSON and queues matching uploads. It then parses an
 * out-of-range result and an in-range result and expects exactly one POST. The second test swaps
 * DataPacketParser.workerPool for a fresh executor, runs the hook, and restores the original pool.
 */
package com.dortano.iotsdk;

import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AuthUploadTaskTest {
    private static final String SN = "UPLOADTEST1";

    @Test
    public void onlyInRangeResultIsPostedToAuthUrl() throws Exception {
        // 端口与 pom.xml 中 surefire 设置的 authURL 一致
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
        LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<String>();
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[1024];
            // Copies the whole request body; read returns -1 at its end.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String json = new String(Base64.getDecoder().decode(body.toByteArray()), "UTF-8");
            // 只收本测试 sn 的上传，其他测试类的上传不算
            if (json.contains(SN)) {
                posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + json);
            }
            // A length of -1 sends the 200 with no response body, and close then ends the
            // exchange.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // 0.5 不在 1.1 到 33.3 之间，不上报；9.9 上报
            DataPacketParser.parseDeviceContent(SN, HexBase64Codec.encodeBase64("AA 55 10 00 01 04 1A 0C 0C 0A 1E 05 00 05 00 00 00 1A 0D"));
            // Bytes 1A 0C 0C 0B 00 09 give 2026-12-12 11:00:09, and result 00 63 = 99 gives 9.9;
            // the first packet's 00 05 = 5 gives 0.5.
            DataPacketParser.parseDeviceContent(SN, HexBase64Codec.encodeBase64("AA 55 10 00 01 04 1A 0C 0C 0B 00 09 00 63 00 00 00 9A 0D"));

            // poll waits up to five seconds, so the upload need not have arrived when
            // parseDeviceContent returns.
            assertEquals("POST /wxsdk/upAuth {\"sn\":\"UPLOADTEST1\",\"deviceId\":\"null\","
                    + "\"testTime\":\"2026-12-12 11:00:09\",\"testResult\":9.9}", posts.poll(5, TimeUnit.SECONDS));
            // A further second with nothing queued shows the 0.5 result produced no POST.
            assertNull(posts.poll(1, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void shutdownHookStopsWorkerPool() {
        // Keeps the real pool so that the finally block can restore it for later tests that use
        // the static field.
        ExecutorService pool = DataPacketParser.workerPool;
        ExecutorService replaced = Executors.newSingleThreadExecutor();
        DataPacketParser.workerPool = replaced;
        try {
            // The hook is called directly, not registered, and must shut down whatever pool the
            // static field holds at that moment.
            new ExecutorShutdownHook().run();
            assertTrue(replaced.isShutdown());
        } finally {
            DataPacketParser.workerPool = pool;
        }
    }
}
