// Stand-in for the host platform: an SSE endpoint.
package kd.ai.httpsse.service;

import kd.ai.httpsse.core.KIterator;

public interface SSEService {
    KIterator<String> call(String requestJson);
}
