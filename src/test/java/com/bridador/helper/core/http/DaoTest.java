/*
 * Exercises URLConnectionDaoAPI against the local catalog. Four typed requests and one raw-string
 * request run concurrently, and each callback adds one tag to a shared list, so the checks wait
 * for the count and then compare contents, not order. The test then checks that a download
 * statistic reaches the server and how GET parameters are encoded.
 */
package com.bridador.helper.core.http;

import static org.junit.Assert.*;

import android.app.Application;

import com.bridador.helper.Host;
import com.bridador.helper.HostApplication;
import com.bridador.helper.Stubs;
import com.bridador.helper.core.http.impl.URLConnectionDaoAPI;
import com.bridador.helper.core.http.utils.HttpErrors;
import com.bridador.helper.core.http.utils.HttpUtils;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.utils.UmengStatistics;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.CatalogServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DaoTest {

    /**
     * Started inside the test and stopped in tearDown, because this class uses no Servers rule.
     */
    private CatalogServer catalog;

    @After
    public void tearDown() {
        catalog.stop();
    }

    @Test
    public void anUnknownAppidIsEmptyABadBodyAndADeadServerAreErrorsAndDownloadsAreCounted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        catalog = Stubs.catalog(Stubs.CATALOG_DIR);
        // Callbacks may arrive on other threads; the list is only read after waitFor sees all five
        // entries.
        List<String> calls = new ArrayList<>();

        get(ApiUrl.api_51kuaiapp_detail() + "?appid=9999", calls);
        get(catalog.getBaseUrl() + "/files/icon_racing.png", calls);
        get("http://127.0.0.1:1/tvapi4/51kuaiapp_detail.php", calls);
        get(ApiUrl.api_51kuaiapp_detail() + "?appid=1002", calls);
        // The four get calls above expect, in turn: empty for an unknown appid, a parse error for
        // a PNG body, an I/O error for port 1, and a loaded title for appid 1002. This request is
        // typed String, so the unparsed body reaches onLoaded and is tagged "raw" when it starts
        // with the expected list header.
        new URLConnectionDaoAPI().get(request(ApiUrl.api_51kuaiapp_list()), new DaoListenerAdapter<String>() {
            @Override
            public void onLoaded(String result, Object tag) {
                // When the prefix differs, the whole body is added instead, so the containsAll
                // check fails and the failure shows what came back.
                calls.add(result.startsWith("{\"code\":1,\"total\":4") ? "raw" : result);
            }
        });
        // Five means one entry per request; a request whose callback never fires keeps the count
        // below five until the 5 s wait runs out.
        assertTrue(Host.waitFor(() -> calls.size() == 5, 5000));
        assertTrue(calls.containsAll(List.of("empty", "error " + HttpErrors.PARSEEXCEPTION, "error " + HttpErrors.IOEXCEPTION,
                "loaded 星际射击", "raw")));

        // the download statistics count the game on the server
        GameItem game = new Gson().fromJson("{\"appid\":1003,\"title\":\"王国守卫\"}", GameItem.class);
        // gameDownload reports appid 1003 to the statistics domain, which Stubs.catalog pointed at
        // this catalog; the wait ends once the catalog's count for 1003 reaches one.
        UmengStatistics.gameDownload(app, game);
        assertTrue(Host.waitFor(() -> catalog.getDownloadCount(1003) == 1, 5000));

        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        params.put("appid", "7");
        // Worked example: the space becomes +, & becomes %26, and LinkedHashMap keeps q before
        // appid, giving q=a+b%26c&appid=7. The assertion compares the whole return value to this
        // query alone.
        assertEquals("q=a+b%26c&appid=7", HttpUtils.createGetURL(app, ApiUrl.API_GAMEDOWN(), params));
    }

    private static DaoRequest request(String url) {
        DaoRequest request = new DaoRequest();
        request.setUrl(url);
        return request;
    }

    /**
     * Every typed request goes through this one listener, and the callback that fires decides the
     * tag. onLoaded reads row 0, so a loaded result with no rows would throw inside the callback.
     */
    private static void get(String url, List<String> calls) {
        new URLConnectionDaoAPI().get(request(url), new DaoListenerAdapter<ResponseResult<GameItem>>() {
            @Override
            public void onLoaded(ResponseResult<GameItem> result, Object tag) {
                calls.add("loaded " + result.getRows().get(0).getTitle());
            }

            @Override
            public void onError(int errorCode, Object tag) {
                calls.add("error " + errorCode);
            }

            @Override
            public void onEmpty(Object tag) {
                calls.add("empty");
            }
        });
    }
}
