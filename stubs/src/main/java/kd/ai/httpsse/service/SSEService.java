// Host platform stand-in: an SSE endpoint.
package kd.ai.httpsse.service;

import kd.ai.httpsse.core.KIterator;

public interface SSEService {
    KIterator<String> call(String requestJson);
}
