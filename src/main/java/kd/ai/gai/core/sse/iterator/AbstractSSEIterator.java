package kd.ai.gai.core.sse.iterator;

import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.ai.httpsse.core.KIterator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Blocking SSE event queue: put/finish by the producer, hasNext/next wait for the next event;
 * reading ends after finish or when no event comes within the time-out (ms).
 */
public abstract class AbstractSSEIterator implements KIterator<String> {
    private static final Log logger = LogFactory.getLog(AbstractSSEIterator.class);
    // end marker (compared by reference)
    private static final String END = new String("__end__");

    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private final long timeout;
    private volatile boolean finished;
    private boolean ended;
    private String nextItem;

    protected AbstractSSEIterator(long timeout) {
        this.timeout = timeout;
    }

    public synchronized void put(String item) {
        if (finished) {
            logger.warn("sse iterator already finished, item dropped: {}", item);
            return;
        }
        queue.offer(item);
    }

    public synchronized void finish() {
        if (!finished) {
            finished = true;
            queue.offer(END);
        }
    }

    @Override
    public boolean hasNext() {
        if (nextItem != null) {
            return true;
        }
        if (ended) {
            return false;
        }
        String item;
        try {
            item = queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            item = null;
        }
        if (item == null) {
            logger.warn("sse iterator timed out after {} ms", timeout);
        }
        if (item == null || item == END) {
            ended = true;
            return false;
        }
        nextItem = item;
        return true;
    }

    @Override
    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        String item = nextItem;
        nextItem = null;
        return item;
    }
}
