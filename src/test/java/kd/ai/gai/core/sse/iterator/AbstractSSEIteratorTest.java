package kd.ai.gai.core.sse.iterator;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AbstractSSEIteratorTest {

    @Test
    void readerWithNothingPutEndsAfterTimeOut() {
        long start = System.currentTimeMillis();
        assertFalse(new ChatIterator(200).hasNext());
        assertTrue(System.currentTimeMillis() - start >= 190);
    }
}
