package com.tencent.special.httpdns.base;

import com.tencent.special.httpdns.base.task.TaskExecutor;
import com.tencent.special.httpdns.base.util.Logger;

/**
 * Detects the network stack, caching it and detecting again on demand.
 */
public final class NetworkStack {

    /*-------------------------- Stack --------------------------*/
    // Cached network stack type, -1 until detected
    private static int networkStack = -1;

    /**
     * <pre>
     * Detect network stack by underlying native code,
     * when call {@link #currentNetworkStack()} we return
     * the network stack result saved.
     * </pre>
     *
     * @return
     *  the native value if it is 1, 2 or 3,
     *  0 otherwise.
     */
    public static int detectNetworkStack() {
        int type = Jni.getNetworkStack();
        // Anything outside 1..3 collapses to 0, so callers only ever see values 0..3.
        return (type == 1 || type == 2 || type == 3 )  ? type : 0;
    }

    private static Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            networkStack = detectNetworkStack();
            Logger.log("cur network stack is " + networkStack);
        }
    };

    // Schedules a single refresh of the cached stack after 3 seconds
    public static void register() {
        // Cancelling first keeps at most one refresh pending, however often register is called.
        TaskExecutor.INSTANCE.cancel(refreshTask);
        TaskExecutor.INSTANCE.postDelayed(refreshTask, 3000L);
    }

    /**
     * Network stack.
     *
     * @return int see {@link #detectNetworkStack()} for value.
     */
    public static int currentNetworkStack() {
        // Only the initial -1 fails this check. Detection therefore runs synchronously on first
        // use if the delayed refresh has not run yet.
        if (!isValidStack(networkStack)) {
            networkStack = detectNetworkStack();
            Logger.log("cur network stack is " + networkStack);
        }
        return networkStack;
    }

    public static boolean isValidStack(int stack) {
        return stack >=0 && stack <= 3;
    }
}
