/*
 * Chat stream iterator that adds nothing to the queue-backed reading of its base class and only
 * supplies the timeout.
 */
package kd.ai.gai.core.sse.iterator;

public class ChatIterator extends AbstractSSEIterator {

    public ChatIterator(long timeout) {
        super(timeout);
    }
}
