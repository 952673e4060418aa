/*
 * Runs each SSE request in the background. call creates the subclass's iterator, hands run to the
 * SSE thread pool and returns the iterator at once. The caller reads from the iterator whatever
 * run pushes into it. Subclasses supply both the iterator and run.
 */
package kd.ai.gai.sse.chatservice;

import kd.ai.gai.core.sse.iterator.AbstractSSEIterator;
import kd.ai.gai.core.thread.SSEThreadPool;
import kd.ai.httpsse.core.KIterator;
import kd.ai.httpsse.service.SSEService;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractSSEService implements SSEService {
    private static final Log logger = LogFactory.getLog(AbstractSSEService.class);

    @Override
    public KIterator<String> call(String requestJson) {
        AbstractSSEIterator blockingIterator = newSSEIterator();
        logger.info(String.format("ai-sse-start, request json=%s", requestJson));
        // The caller's RequestContext is passed to the pool along with the task, and the
        // subclasses' run methods read RequestContext.get() for the user and trace IDs.
        SSEThreadPool.execute(() -> {
            logger.info(String.format("ai-sse-thread-start, request json=%s", requestJson));
            run(requestJson, blockingIterator);
        }, RequestContext.get());
        return blockingIterator;
    }

    protected abstract void run(String requestJson, AbstractSSEIterator blockingIterator);

    protected abstract AbstractSSEIterator newSSEIterator();
}
