/*
 * Runs OkHttpUtil against a MockWebServer on the loopback address. The asynchronous get turns a
 * JSON envelope into its data, else its rows, else an empty string. Refused codes and HTTP errors
 * go to onFailure, and a 401 also posts GO_LOGIN_PAGE on EventBus. The synchronous post returns
 * data or an empty string. It also checks query building, the multipart upload, and downloadFile's
 * MD5 skip, retries and folder bound. Tests that watch EventBus register this object themselves,
 * and tearDown always unregisters it.
 */
package com.pellera.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.elvishew.xlog.XLog;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.TestHosts;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {
    private MockWebServer server;
    private OkHttpUtil http;
    /**
     * failed, failure and text are written by the ResponseCallback of the last request.
     */
    private boolean failed;
    private Exception failure;
    private String text;
    /**
     * Volatile because EventBus may set it from another thread while the test thread polls it.
     */
    private volatile MessageEvent event;

    @BeforeClass
    public static void initLog() {
        XLog.init();
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system choose a free port, and server.url builds every request URL with
        // it.
        server.start(InetAddress.getLoopbackAddress(), 0);
        http = OkHttpUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // This runs in every test, including tests that never registered; greenrobot EventBus only
        // logs a warning for an unknown subscriber.
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent e) {
        // Keeps only the latest event, so a test that cares about a fresh one sets event to null
        // first.
        event = e;
    }

    /**
     * Queues exactly one response, makes one asynchronous get, and blocks until one of the
     * callbacks counts the latch down. failed and text are reset for each call, but failure is
     * not, so checks on failure depend on onFailure overwriting it.
     */
    private void get(int httpCode, String body) throws InterruptedException {
        server.enqueue(new MockResponse().setResponseCode(httpCode).setBody(body));
        CountDownLatch done = new CountDownLatch(1);
        failed = false;
        text = null;
        http.get(server.url("/list").toString(), new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                failed = true;
                failure = e;
                done.countDown();
            }

            @Override
            public void onResponse(String t) {
                text = t;
                done.countDown();
            }
        });
        // await returns false after 10 s, so a request that never calls back fails here instead of
        // hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void envelopeGivesDataElseRowsElseEmpty() throws Exception {
        get(200, "{\"code\":\"200\",\"data\":{\"id\":1},\"rows\":[2]}");
        // data wins even though rows is present, and the code may be the string "200".
        assertEquals("{\"id\":1}", text);
        get(200, "{\"code\":200,\"rows\":[1,2]}");
        // A numeric code 200 is accepted too, and with no data the rows array is passed on as
        // text.
        assertEquals("[1,2]", text);
        get(200, "{\"code\":\"200\",\"msg\":\"ok\"}");
        // With neither data nor rows, onResponse still runs, with an empty string.
        assertEquals("", text);
        assertFalse(failed);
    }

    @Test
    public void refusedOrFailedAnswersGoToOnFailure() throws Exception {
        EventBus.getDefault().register(this);
        get(200, "{\"code\":\"500\",\"msg\":\"\u53c2\u6570\u9519\u8bef\"}");
        // HTTP 200 whose envelope code is 500 counts as a failure but posts no event.
        assertTrue(failed);
        assertNull(event);

        get(200, "{\"code\":\"401\",\"msg\":\"\u7528\u6237\u672a\u767b\u5f55\"}");
        assertTrue(failed);
        assertNotNull(failure);
        // This is checked right after the callback with no wait, so the event is already posted
        // when onFailure returns.
        assertEquals("GO_LOGIN_PAGE", event.message);

        get(500, "");
        assertTrue(failed);
        // An HTTP 500 calls onFailure with a null exception, which overwrites the exception left
        // by the 401 case.
        assertNull(failure);
    }

    @Test
    public void synchronousPostReturnsDataElseEmpty() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", "S1");
        String url = server.url("/update").toString();
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"data\":\"ok\"}"));
        // post blocks and returns the envelope's data as a string.
        assertEquals("ok", http.post(url, params));
        // The map is sent as a JSON body, not as form fields.
        assertEquals("{\"storeId\":\"S1\"}", server.takeRequest().getBody().readUtf8());
        server.enqueue(new MockResponse().setBody("{\"code\":\"500\",\"msg\":\"x\"}"));
        // An envelope failure and an HTTP error both give an empty string, not an exception.
        assertEquals("", http.post(url, params));
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("", http.post(url, params));
    }

    @Test
    public void paramsGoIntoTheQueryAndPostFileSendsFileAndParamsAsParts() throws Exception {
        // A LinkedHashMap keeps insertion order, so the query string is predictably storeId and
        // then page.
        LinkedHashMap<String, Object> query = new LinkedHashMap<>();
        query.put("storeId", 7);
        query.put("page", 1);
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"rows\":[]}"));
        // The one-slot array lets the anonymous callback reach a latch that is replaced before the
        // upload.
        CountDownLatch[] done = {new CountDownLatch(1)};
        ResponseCallback answer = new ResponseCallback() {
            // A failure leaves the latch untouched, so the test then fails on the await timeout.
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onResponse(String t) {
                text = t;
                done[0].countDown();
            }
        };
        http.get(server.url("/list").toString(), query, answer);
        assertTrue(done[0].await(10, TimeUnit.SECONDS));
        // The parameters are appended as a query string in the map's order.
        assertEquals("/list?storeId=7&page=1", server.takeRequest().getPath());

        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "up.log");
        FileIOUtils.writeFileFromString(log, "LOG");
        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", 7);
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\"}"));
        done[0] = new CountDownLatch(1);
        http.postFile(server.url("/upload").toString(), params, log.getPath(), answer);
        assertTrue(done[0].await(10, TimeUnit.SECONDS));
        // Unlike get, which gives "" for an envelope with neither data nor rows, postFile hands
        // the whole body to onResponse.
        assertEquals("{\"code\":\"200\"}", text);
        RecordedRequest upload = server.takeRequest();
        assertTrue(upload.getHeader("Content-Type"), upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = upload.getBody().readUtf8();
        // (?s) lets . cross line breaks: the file part is named "file", keeps the file name up.log
        // and carries the text LOG.
        assertTrue(body, body.matches("(?s).*name=\"file\"; filename=\"up.log\"\r\n.*\r\n\r\nLOG\r\n.*"));
        // Other parameters become plain form parts, so the Integer 7 is sent as the text 7.
        assertTrue(body, body.matches("(?s).*name=\"storeId\"\r\n.*\r\n\r\n7\r\n.*"));
    }

    @Test
    public void downloadFileSkipsRightMd5RetriesWrongOneAndKeepsToItsFolder() throws Exception {
        EventBus.getDefault().register(this);
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lmt.apk");
        // The MD5 of the expected content is hex, in lower case.
        String md5 = EncryptUtils.encryptMD5ToString("NEW").toLowerCase();
        String url = server.url("/lmt.apk").toString();
        FileIOUtils.writeFileFromString(apk, "NEW");
        // The file already holds NEW with the matching MD5, so no response is queued;
        // DOWNLOAD_DONE with its path is checked without waiting.
        http.downloadFile(url, "lmt.apk", md5);
        assertEquals("DOWNLOAD_DONE", event.message);
        assertEquals(apk.getPath(), event.content);

        // A name that climbs out of the download folder is refused without a request: only the two
        // later responses make up the count of 2, and no file appears beside the files folder.
        http.downloadFile(url, "../lmt.apk", "");
        event = null;
        // OLD no longer matches the MD5, so a download is needed.
        FileIOUtils.writeFileFromString(apk, "OLD");
        // The first answer, BAD, fails the MD5 check and is fetched again; the second, NEW,
        // matches.
        server.enqueue(new MockResponse().setBody("BAD"));
        server.enqueue(new MockResponse().setBody("NEW"));
        http.downloadFile(url, "lmt.apk", md5);
        // The download runs asynchronously, so the test polls for up to 100 × 100 ms = 10 s.
        for (int i = 0; i < 100 && event == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("DOWNLOAD_DONE", event.message);
        assertEquals("NEW", FileIOUtils.readFile2String(apk));
        assertEquals(2, server.getRequestCount());
        assertFalse(new File(apk.getParentFile().getParentFile(), "lmt.apk").exists());
    }

    @Test
    public void downloadFileRetriesAnErrorStatusInsteadOfKeepingItsPage() throws Exception {
        EventBus.getDefault().register(this);
        // The 404 page must not be kept as the file; with an empty MD5 there is no content check,
        // so only the status can trigger the retry.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("Not Found"));
        server.enqueue(new MockResponse().setBody("NEW"));
        http.downloadFile(server.url("/err.apk").toString(), "err.apk", "");
        assertTrue(TestHosts.runUntil(() -> event != null));
        assertEquals("DOWNLOAD_DONE", event.message);
        // event.content carries the path of the saved file.
        assertEquals("NEW", FileIOUtils.readFile2String(event.content));
        assertEquals(2, server.getRequestCount());
    }
}
