/*
 * Submits a task to the SSE thread pool, passing along the request context read on the calling
 * thread.
 */
package kd.ai.gai.core.util;

import kd.ai.gai.core.thread.SSEThreadPool;
import kd.bos.context.RequestContext;

public class AgentThreadUtils {

    public static void execute(Runnable task) {
        SSEThreadPool.execute(task, RequestContext.get());
    }
}
