/*
 * Keeps at most one stream iterator per chat session, tagged with the trace id of the request that
 * produced it, so other code can look the stream up by session and end it.
 */
package kd.ai.gai.core.sse.cache;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ai.gai.core.sse.iterator.AbstractSSEIterator;

public class SSEIteratorCache {
    private static final Map<String, Map.Entry<String, AbstractSSEIterator>> CACHE = new ConcurrentHashMap<>();

    public static void put(String chatSessionId, String traceId, AbstractSSEIterator iterator) {
        // A new put for the same session replaces the earlier entry without finishing its
        // iterator.
        CACHE.put(chatSessionId, new SimpleImmutableEntry<>(traceId, iterator));
    }

    public static AbstractSSEIterator get(String chatSessionId) {
        Map.Entry<String, AbstractSSEIterator> entry = chatSessionId == null ? null : CACHE.get(chatSessionId);
        return entry == null ? null : entry.getValue();
    }

    /** null traceId: whatever stream the session has */
    public static void finish(String chatSessionId, String traceId) {
        Map.Entry<String, AbstractSSEIterator> entry = chatSessionId == null ? null : CACHE.get(chatSessionId);
        // The remove only succeeds for the exact entry that was read. If another put replaced it
        // in between, the newer stream is left running, and finish is called only by whoever
        // actually removed the entry.
        if (entry != null && (traceId == null || traceId.equals(entry.getKey()))
                && CACHE.remove(chatSessionId, entry)) {
            entry.getValue().finish();
        }
    }
}
