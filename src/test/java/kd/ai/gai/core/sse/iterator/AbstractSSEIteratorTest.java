/*
 * Checks the SSE iterators as producer-consumer queues. Items put from another thread come out in
 * order, and iteration stops after finish. A reader with nothing put gives up once its time-out
 * passes.
 */
package kd.ai.gai.core.sse.iterator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AbstractSSEIteratorTest {

    @Test
    void itemsFromAnotherThreadInOrderThenEnd() {
        PromptIterator it = new PromptIterator(5000);
        new Thread(() -> {
            for (int i = 0; i < 5; i++) {
                it.put("e" + i);
            }
            it.finish();
        }).start();
        List<String> got = new ArrayList<>();
        it.forEachRemaining(got::add);
        assertEquals(List.of("e0", "e1", "e2", "e3", "e4"), got);
    }

    @Test
    void readerWithNothingPutEndsAfterTimeOut() {
        long start = System.currentTimeMillis();
        assertFalse(new ChatIterator(200).hasNext());
        // The time-out is 200 ms; the 190 ms lower bound allows for clock granularity.
        assertTrue(System.currentTimeMillis() - start >= 190);
    }
}
