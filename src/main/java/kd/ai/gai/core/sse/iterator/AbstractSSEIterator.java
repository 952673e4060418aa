/*
 * Passes server-sent event items from producer threads to one reader through a blocking queue.
 * Producers call put and finish, while the reader pulls items through hasNext and next. finish
 * enqueues an end marker once, and after that further items are dropped with a warning. The reader
 * stops on that marker or when no item arrives within the timeout.
 */
package kd.ai.gai.core.sse.iterator;

import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.ai.httpsse.core.KIterator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Reading ends after finish() or a time-out (ms) with no event. */
public abstract class AbstractSSEIterator implements KIterator<String> {
    private static final Log logger = LogFactory.getLog(AbstractSSEIterator.class);
    // end marker, compared by reference
    private static final String END = new String("__end__");

    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private final long timeout;
    /**
     * Read and written only under the object lock in put and finish, so no item can be queued
     * after the end marker.
     */
    private boolean finished;
    /**
     * Holds an item that hasNext has fetched but next has not yet returned; hasNext and next are
     * not synchronized and share this field.
     */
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
        if (nextItem == null) {
            try {
                // Waits up to timeout milliseconds. An interrupt restores the flag and leaves
                // nextItem null, so it is handled like a time-out.
                nextItem = queue.poll(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (nextItem == null) {
                logger.warn("sse iterator timed out after {} ms", timeout);
                nextItem = END;
            }
        }
        // Once the marker is held in nextItem it is never cleared, because next throws instead of
        // consuming it, so every later hasNext returns false at once.
        return nextItem != END;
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
