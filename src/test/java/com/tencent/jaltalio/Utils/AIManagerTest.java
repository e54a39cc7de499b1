/*
 * Checks the chess-AI engine through AIManager while the engine refuses every key. The engine's
 * open, send and close calls run on a worker thread, so the test polls the "xqms" log instead of
 * reading it at once.
 */
package com.tencent.jaltalio.Utils;

import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.jaltalio.xq.AppLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

/** The chess-AI engine as the game's JavaScript drives it; the engine refuses every key. */
@RunWith(RobolectricTestRunner.class)
public class AIManagerTest {
    /** Waits for the engine's worker thread to have made its call. */
    private static List<String> engineCallsAfter(int count) throws InterruptedException {
        // Polls at most 100 times, 20 ms apart, so it waits up to about 2 s. It returns whatever
        // has been logged by then, so an entry that never appears fails the following assertion.
        for (int i = 0; i < 100 && logged("xqms").size() < count; i++) {
            Thread.sleep(20);
        }
        return logged("xqms");
    }

    @Test
    public void refusedKeyLeavesTheEngineClosedWhateverItIsSent() throws Exception {
        AppLaunchTest.launch();
        ShadowLog.clear();

        String key = AIManager.getAIKey("device-1");
        // The key AIManager derives must be exactly the engine's own init key for the same device
        // id.
        assertEquals(com.xqms.androidxqms.Utils.EngineGetInitKey("device-1"), key);
        assertFalse(AIManager.initAI(key));
        // Gives the worker time to log, then checks that refusing the key was the only engine
        // call.
        Thread.sleep(100);
        assertEquals(List.of("key refused"), logged("xqms"));

        AIManager.openAI();
        assertEquals(List.of("key refused", "open: false"), engineCallsAfter(2));
        AIManager.sendAI("h2e2", "user-1", "");
        assertEquals("send h2e2 from user-1 (not open)", engineCallsAfter(3).get(2));
        // With no valid key, the reply explains that the engine is closed instead of holding an
        // answer.
        assertEquals("engine not open: no valid key", AIManager.getReply());
        AIManager.closeAI();
        assertEquals("close", engineCallsAfter(4).get(3));

        assertEquals(Runtime.getRuntime().availableProcessors(), AIManager.getCoreNum());
    }

    @Test
    public void engineKeyIsNotPrinted() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The second argument turns on autoflush, so everything printed is in the buffer before
        // the check.
        System.setOut(new PrintStream(printed, true));
        String key;
        try {
            key = AIManager.getAIKey("device-1");
            AIManager.initAI(key);
        } finally {
            // Restored in finally, so other tests keep the real standard output even if a call
            // throws.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("AIManager:initAI"));
        // The call is announced on standard output, but the key itself never appears there.
        assertFalse(printed.toString().contains(key));
    }
}
