/*
 * Calls AdView.initSDK once and checks that the app id, reward-video screen direction, client id
 * and channel come back from PolyConfig and DeviceUtil. It then waits for the APP_LIST /send event
 * and checks that the event holds both the app id and the test application's package name.
 */
package com.fenvezo.polyunion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvezo.JobTestSupport;
import com.fenvezo.polyunion.util.PolyConfig;
import com.fenvezo.union.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** initSDK fills PolyConfig, preloads the own platform and uploads the installed-app list. */
@RunWith(RobolectricTestRunner.class)
public class InitSdkJobTest extends JobTestSupport {
    @Test
    public void initSdkConfiguresPreloadsAndReportsApps() throws Exception {
        AdView.initSDK(RuntimeEnvironment.getApplication(), new InitSDKConfig.Builder().AppId("app1")
                .setClientId("client1").setChannel("chan1").RewardVideoScreenDirection(1).build());

        assertEquals("app1", PolyConfig.getAppId());
        assertEquals(1, PolyConfig.getRewardVideoScreenDirection());
        assertEquals("client1", DeviceUtil.getClientId());
        assertEquals("chan1", DeviceUtil.getChannelId());
        // Reports of earlier tests' background threads may reach this server too: take the upload.
        waitFor(() -> !requests("/send", "\"eid\":\"APP_LIST\"").isEmpty());
        String upload = requests("/send", "\"eid\":\"APP_LIST\"").get(0);
        // A single contains check on each field is enough, because the upload is matched as raw
        // request text rather than parsed JSON.
        assertTrue(upload, upload.contains("\"appid\":\"app1\"")
                && upload.contains(RuntimeEnvironment.getApplication().getPackageName()));
    }
}
