package com.sf.flat.da;

import static org.junit.Assert.assertEquals;

import com.sf.flat.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

// A configuration of its own gives this test a sandbox of its own, where the SDK is not started yet.
@Config(instrumentedPackages = {"com.sf", "com.kwad"})
@RunWith(RobolectricTestRunner.class)
public class DaInitTest {
    @Test
    public void initStartsTheSdkOnceWithTheAppIdFromTheSettings() {
        // Only the first call starts the SDK. The second one's app id and timeouts never reach the
        // log.
        new Page().call("sfimp://daInit?timeout=5&expire=60&appId=&userId=u1", "sfimp://daInit?timeout=1&expire=1&appId=9&userId=u1");
        List<String> inits = ShadowLog.getLogs().stream().map(log -> log.msg).filter(msg -> msg.contains("initSDK")).collect(Collectors.toList());
        // The app id comes from the settings, not from the call.
        assertEquals(List.of("[da] ks initSDK 500000001 ldTO:5 expTO:60 --3.3.6.0"), inits);
    }
}
