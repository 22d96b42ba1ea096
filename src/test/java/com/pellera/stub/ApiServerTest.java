/*
 * Starts the in-process ApiServer on a free local port and calls it through the app's OkHttpUtil,
 * so each test checks both the server's JSON answers and how OkHttpUtil reacts to them. Every
 * request goes through call, which blocks on a latch until the callback fires and returns the data
 * text, or null after onFailure. onEvent collects the EventBus messages posted meanwhile for later
 * checks. Tests that need a login call login, which stores the returned token on the client.
 * ApiServer answers 401 to every /api/ name except lmtLogin and checkUpdate when no known token is
 * sent.
 */
package com.pellera.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.XLog;
import com.google.gson.reflect.TypeToken;
import com.pellera.common.model.LmtHost;
import com.pellera.common.model.LmtPhone;
import com.pellera.common.model.LmtStore;
import com.pellera.common.model.LmtUser;
import com.pellera.common.utils.Bean2mapUtil;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The API server stand-in, called through the app's OkHttpUtil the way the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
    private ApiServer server;
    private String api;
    private OkHttpUtil http;
    /**
     * May be filled on whatever thread OkHttpUtil posts from while the test thread reads it, hence
     * the copy-on-write list.
     */
    private final List<MessageEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Single use: it opens on the first DOWNLOAD_DONE, so only one download per test can be
     * awaited.
     */
    private final CountDownLatch downloaded = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        XLog.init();
        // Port 0 lets the system pick a free port, which is read back through getPort to build the
        // base URL.
        server = ApiServer.start(0);
        api = "http://127.0.0.1:" + server.getPort() + "/api/";
        http = OkHttpUtil.getInstance(RuntimeEnvironment.getApplication());
        // Starts each test without a token, so calls made before login are refused.
        http.setToken("");
        // Paired with unregister in tearDown, so a finished test's instance no longer receives
        // events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Each test gets a fresh server loaded again from the seed file, so changes made by one
        // test never reach the next.
        server.stop();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
        if (event.getMessage().equals("DOWNLOAD_DONE")) downloaded.countDown();
    }

    @Test
    public void tokenIsRequiredAndLoginChecksThePassword() throws Exception {
        // With no valid token the server answers code 401. The test expects OkHttpUtil to report
        // that as onFailure and to post GO_LOGIN_PAGE as the first event.
        assertNull(call(false, "getHostList", map("storeId", "1")));
        assertEquals("GO_LOGIN_PAGE", events.get(0).getMessage());

        // A wrong password throws inside ApiServer.call and comes back as code 500 with a message.
        // That also gives null, but it must not add a second event, so the test expects exactly
        // one.
        assertNull(call(true, "lmtLogin", map("username", "admin", "password", "wrong")));
        assertEquals(1, events.size());

        LmtUser user = login();
        assertEquals("1", user.getStoreId());
        assertEquals("LMT-Store", user.getStore().getWifiName());
        assertNotNull(user.getRole().getRoleName());
        LmtUser info = GsonUtils.fromJson(call(false, "getUserInfo", map("userId", "1")), LmtUser.class);
        // ApiServer.user copies the token from its per-user table, so getUserInfo returns the
        // token the login issued.
        assertEquals(user.getToken(), info.getToken());

        // a new login ends the old token
        String oldToken = user.getToken();
        // lmtLogin replaces the token kept for the user id. The old token then matches no entry,
        // and the server answers 401 again.
        assertNotEquals(oldToken, login().getToken());
        http.setToken(oldToken);
        assertNull(call(false, "getUserInfo", map("userId", "1")));
        assertEquals("GO_LOGIN_PAGE", events.get(events.size() - 1).getMessage());
    }

    @Test
    public void updateStoreChangesOnlyTheFieldsSent() throws Exception {
        login();
        LmtStore times = new LmtStore();
        times.setStoreId("1");
        times.setStartTime("09:30");
        times.setEndTime("21:00");
        // Only storeId and the two times are set on the bean. The later checks on wifi name,
        // password, desk count and reboot time show that merge overwrote only the keys the request
        // carried.
        assertNotNull(call(true, "updateStore", Bean2mapUtil.beanToMap(times)));
        // status arrives as the text "1". merge stores it as a number because the stored status is
        // numeric or status is in NUMS, which is why getStatus reads 1.
        assertNotNull(call(true, "updateStore", map("storeId", "1", "status", "1")));

        LmtStore store = GsonUtils.fromJson(call(false, "getUserInfo", map("userId", "1")), LmtUser.class).getStore();
        assertEquals("09:30", store.getStartTime());
        assertEquals("21:00", store.getEndTime());
        assertEquals(1, (int) store.getStatus());
        assertEquals("LMT-Store", store.getWifiName());
        assertEquals("lmt12345", store.getWifiPwd());
        assertEquals(6, (int) store.getDeskCount());
        assertEquals("04:00", store.getAutoRebootTime());
    }

    @Test
    public void listsAreFilteredAndChangeHostReplacesTheOldHost() throws Exception {
        login();
        // phoneName is an exact-match filter (same), and pageNum 1 with pageSize 500 returns items
        // 0 to 499, one page holding everything.
        List<LmtPhone> phones = phones(map("storeId", "1", "pageNum", 1, "pageSize", 500,
                "phoneName", "HUAWEI Mate 60"));
        assertEquals(2, phones.size());
        for (LmtPhone phone : phones) assertEquals("HUAWEI Mate 60", phone.getPhoneName());
        // An empty phoneId matches every phone, because has returns true on empty text. Only the
        // hostId filter narrows the result here.
        assertEquals(2, phones(map("storeId", "1", "hostId", "A230100000001", "phoneId", "")).size());
        // The search text is matched as a substring of hostId or hostName, so "B" finds any host
        // whose id or name contains it.
        assertEquals(1, hosts("B").size());

        LmtHost host = new LmtHost();
        host.setStoreId("1");
        host.setHostId("A240500000009");
        host.setHostType("A");
        host.setHostName("A区主机1");
        host.setA1(50);
        HashMap<String, Object> params = Bean2mapUtil.beanToMap(host);
        params.put("oldId", "A230100000001");
        // change removes oldId from the params, drops the old host record and inserts the new one.
        // It then moves the old host's phones and cluster hostIds entries to the new id.
        assertNotNull(call(false, "changeHost", params));

        List<LmtHost> hosts = hosts("");
        assertEquals(3, hosts.size());
        // The old id must be gone from every host record after the swap.
        for (LmtHost h : hosts) assertNotEquals("A230100000001", h.getHostId());
        List<LmtHost> found = hosts("A240500000009");
        assertEquals(1, found.size());
        // The two phones found on the old host at 195 now hang off the new one. rebind moved them,
        // and getHostList attaches each host's phones as lmtPhoneList.
        assertEquals(2, found.get(0).getLmtPhoneList().size());
    }

    @Test
    public void checkUpdateMd5MatchesTheServedFile() throws Exception {
        // checkUpdate needs no token, so this test never logs in.
        String answer = call(false, "checkUpdate", map("devType", 3));
        assertEquals("1.3.1", JsonUtils.getString(answer, "verName"));
        // newest returns an empty object when no version has that devType.
        assertEquals("{}", call(false, "checkUpdate", map("devType", 9)));

        String md5 = JsonUtils.getString(answer, "md5");
        String fileName = JsonUtils.getString(answer, "fileName");
        // OkHttpUtil posts DOWNLOAD_DONE only when the downloaded file has this md5
        http.downloadFile(api.replace("/api/", "") + JsonUtils.getString(answer, "filePath"), fileName, md5);
        assertTrue(downloaded.await(10, TimeUnit.SECONDS));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName);
        // The file on disk is hashed again here, apart from the check OkHttpUtil makes.
        assertTrue(FileUtils.getFileMD5ToString(file).equalsIgnoreCase(md5));
        // No 401 may come up: the file path is served outside /api/, where no token is checked.
        assertFalse(events.stream().anyMatch(e -> e.getMessage().equals("GO_LOGIN_PAGE")));
    }

    /**
     * Later calls in the same test send the token stored here.
     */
    private LmtUser login() throws Exception {
        LmtUser user = GsonUtils.fromJson(call(true, "lmtLogin", map("username", "admin", "password", "123456")), LmtUser.class);
        http.setToken(user.getToken());
        return user;
    }

    private List<LmtHost> hosts(String search) throws Exception {
        // The search text matches as a substring of hostId or hostName, and an empty text lists
        // every host of store 1. Each host comes back with its phones attached.
        String data = call(false, "getHostList", map("storeId", "1", "hostId", search, "pageNum", 1, "pageSize", 500));
        return GsonUtils.fromJson(data, new TypeToken<List<LmtHost>>() {}.getType());
    }

    private List<LmtPhone> phones(HashMap<String, Object> params) throws Exception {
        return GsonUtils.fromJson(call(false, "getPhoneList", params), new TypeToken<List<LmtPhone>>() {}.getType());
    }

    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> map = new HashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a key that is not a String throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** The data the callback got, or null when onFailure was called. */
    private String call(boolean post, String name, HashMap<String, Object> params) throws Exception {
        // The one-element array lets the anonymous callback hand the text back to this method.
        CountDownLatch latch = new CountDownLatch(1);
        String[] data = {null};
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String text) {
                data[0] = text;
                latch.countDown();
            }

            @Override
            public void onFailure(Exception e) {
                latch.countDown();
            }
        };
        // ApiServer.params merges query parameters with a JSON body, so the GET and POST routes
        // reach the same handler.
        if (post) http.post(api + name, params, callback);
        else http.get(api + name, (Map<String, Object>) params, callback);
        // A timeout fails the test instead of returning, so a null result never comes from a
        // timeout.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return data[0];
    }
}
