/*
 * Hands a task to the SSE thread pool together with the request context read on the submitting
 * thread.
 */
package kd.ai.gai.core.trace.util;

import kd.ai.gai.core.thread.SSEThreadPool;
import kd.bos.context.RequestContext;

public class ThreadUtils {

    public static void execute(Runnable task) {
        SSEThreadPool.execute(task, RequestContext.get());
    }
}
