/*
 * Runs background tasks on a shared cached pool of daemon threads with no thread limit. Before
 * each task runs, the worker receives the request context of the caller that submitted it. Any
 * Throwable the task throws is logged and swallowed, so the submitter gets no signal of failure.
 */
package kd.ai.gai.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class SSEThreadPool {
    private static final Log logger = LogFactory.getLog(SSEThreadPool.class);
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "gai-pool");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable task, RequestContext requestContext) {
        POOL.execute(() -> {
            // The context is set but not cleared afterwards, so a reused thread keeps it until the
            // next task sets its own.
            RequestContext.set(requestContext);
            try {
                task.run();
            } catch (Throwable e) {
                logger.error("gai pool task failed", e);
            }
        });
    }
}
