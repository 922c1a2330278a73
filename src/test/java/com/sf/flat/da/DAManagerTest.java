package com.sf.flat.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsLoadManager.Answer;
import com.sf.flat.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

// The page's ad calls through DAManager and DAKuaiShouDelegate; each test has positions of its own.
@RunWith(RobolectricTestRunner.class)
public class DAManagerTest {
    private final Page page = new Page();

    @Before
    public void init() {
        // timeout=5 is the load timeout in seconds and expire=60 how long a preloaded ad is kept.
        // The tests idle 4 + 1 and 61 seconds against these values.
        page.call("sfimp://daInit?timeout=5&expire=60&appId=&userId=u1");
    }

    /**
     * The stubs' static fields outlive a test, so each test ends by putting back the answers the
     * others expect.
     */
    @After
    public void answerWithAds() {
        KsLoadManager.nextLoads = Answer.AD;
        KsAdSDK.version = "3.3.6.0";
    }

    /**
     * This is the app info the delegate builds from a stub ad of this position. It is compared as
     * text, so the escaped slashes must stay.
     */
    private static String info(String pos) {
        return "{\"l\":0,\"a\":\"https:\\/\\/ad.example\\/" + pos + "\",\"b\":\"ks[2](1)Stub-ad " + pos + "\",\"f\":0}";
    }

    // What the page is told after the calls, and after seconds more.
    private List<String> told(int seconds, String... calls) {
        ShadowLog.clear();
        page.call(calls);
        // Even with 0 seconds, this runs the stubs' answers, since they are posted to the main
        // looper.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return Page.loaded();
    }

    private List<String> told(String... calls) {
        return told(0, calls);
    }

    private static String preload(int daType, int pos, int pid) {
        return "sfimp://daPreload?daType=" + daType + "&pos=" + pos + "&token=t&pid=" + pid;
    }

    private static String play(int daType, int pos, int pid) {
        return "sfimp://daPlay?daType=" + daType + "&pos=" + pos + "&token=t&pid=" + pid + "&earnGD=0";
    }

    @Test
    public void preloadAnswersWithTheAdsAppInfo() {
        // Type 5 is the rewarded ad ("ks_reward" in play), and 6 is the full-screen one.
        assertEquals(List.of("javascript:_$CB$daOnLoadSuccess(11," + info("101") + ")"), told(preload(5, 101, 11)));
    }

    @Test
    public void preloadRules() {
        assertEquals(List.of("javascript:_$CB$daOnLoadSuccess(21," + info("102") + ")"), told(preload(9, 102, 21)));
        // Position 102 already holds an ad, so this preload is answered from it although the
        // loader would never answer.
        KsLoadManager.nextLoads = Answer.NONE;
        assertEquals(List.of("javascript:_$CB$daOnLoadSuccess(22," + info("102") + ")"), told(preload(9, 102, 22)));

        KsLoadManager.nextLoads = Answer.AD;
        // A second preload of the same position before the first one is answered takes over. Pid
        // 31 is never told anything.
        assertEquals(List.of("javascript:_$CB$daOnLoadSuccess(32," + info("103") + ")"), told(preload(6, 103, 31), preload(6, 103, 32)));

        KsLoadManager.nextLoads = Answer.ERROR;
        assertEquals(List.of("javascript:_$CB$daOnLoadFail(41,\"no ad\")"), told(preload(5, 104, 41)));
        KsLoadManager.nextLoads = Answer.EMPTY;
        assertEquals(List.of("javascript:_$CB$daOnLoadFail(42,\"adList null\")"), told(preload(8, 105, 42)));
        KsLoadManager.nextLoads = Answer.NONE;
        // With no answer, nothing is told within 4 s, and the fail comes once the 5 s timeout has
        // passed.
        assertEquals(List.of(), told(4, preload(6, 106, 43)));
        assertEquals(List.of("javascript:_$CB$daOnLoadFail(43,\"timeout\")"), told(1));
        assertEquals(List.of("javascript:_$CB$daOnLoadFail(44,\"not support\")"), told(preload(7, 107, 44)));

        KsLoadManager.nextLoads = Answer.AD;
        KsAdSDK.version = "3.3"; // no app info can be read
        assertEquals(List.of("javascript:_$CB$daOnLoadSuccess(45,null)"), told(preload(5, 108, 45)));
    }

    @Test
    public void playShowsTheAdAndClosesAfterItEnds() {
        told(preload(5, 201, 51));
        // This plays the ad preloaded for 201, and the close carries that ad's app info.
        assertEquals(List.of("javascript:_$CB$daOnEvent(52,101,{\"t\":\"ks_reward\",\"m\":\"p\"})",
                "javascript:_$CB$daOnEvent(52,102,{\"t\":\"ks_reward\",\"m\":" + org.json.JSONObject.quote(info("201")) + "})",
                "javascript:_$CB$daOnStartPlay(52)",
                "javascript:_$CB$daOnClose(52,2,\"\"," + info("201") + ")"), told(play(5, 201, 52)));
    }

    @Test
    public void playRules() {
        // Without a preload, play loads first. The close is the fourth line, as in a preloaded
        // play.
        List<String> told = told(play(6, 202, 61));
        assertEquals("javascript:_$CB$daOnEvent(61,101,{\"t\":\"ks_full\",\"m\":\"p\"})", told.get(0));
        assertEquals("javascript:_$CB$daOnClose(61,2,\"\"," + info("202") + ")", told.get(3));

        KsLoadManager.nextLoads = Answer.NONE;
        // After the 5 s timeout the play closes with code 5. The line before it is not checked.
        assertEquals(List.of("javascript:_$CB$daOnClose(62,5,\"\",null)"), told(5, play(8, 203, 62)).subList(1, 2));
        // An unsupported type closes at once with code 8 and nothing before it.
        assertEquals(List.of("javascript:_$CB$daOnClose(63,8,\"not support\",null)"), told(play(7, 204, 63)));

        // A play that reloads after a failed preload waits its own timeout.
        KsLoadManager.nextLoads = Answer.ERROR;
        told(3, preload(5, 205, 64));
        KsLoadManager.nextLoads = Answer.NONE;
        // Only one line after 2 s. The timeout counts from the play, so the close comes 3 s later,
        // 5 s after the play.
        assertEquals(1, told(2, play(5, 205, 65)).size());
        assertEquals(List.of("javascript:_$CB$daOnClose(65,5,\"\",null)"), told(3));
    }

    @Test
    public void preloadedAndDrop() {
        told(preload(5, 401, 81), preload(6, 402, 82));
        // Position 403 was never preloaded.
        assertEquals(List.of("javascript:_$CB$daIsPreloaded(\"401\",true)", "javascript:_$CB$daIsPreloaded(\"403\",false)"),
                told("sfimp://daIsPreloaded?daType=5&pos=401", "sfimp://daIsPreloaded?daType=5&pos=403"));
        assertEquals(List.of("javascript:_$CB$daIsPreloaded(\"401\",false)"),
                told("sfimp://daDropPreload?daType=5&pos=401", "sfimp://daIsPreloaded?daType=5&pos=401"));

        // 61 s is past expire=60, so the ad of 402 is gone.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(List.of("javascript:_$CB$daIsPreloaded(\"402\",false)"), told("sfimp://daIsPreloaded?daType=6&pos=402"));
    }

    @Test
    public void newPageDropsOldCallbacksAndKeepsTheAds() {
        told(preload(5, 501, 91));
        KsLoadManager.nextLoads = Answer.NONE;
        told(preload(5, 502, 92), "sfimp://restart?url=http%3A%2F%2Fgame.example%2F");
        page.finished();
        // 6 s passes the 5 s timeout of pid 92, yet the new page is told nothing about it.
        assertTrue(told(6).isEmpty());
        // The ad preloaded for 501 before the restart still plays.
        assertTrue(told(play(5, 501, 93)).contains("javascript:_$CB$daOnStartPlay(93)"));
    }
}
