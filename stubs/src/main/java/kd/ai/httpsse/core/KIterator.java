// Host platform stand-in: the iterator an SSE endpoint streams from.
package kd.ai.httpsse.core;

import java.util.Iterator;

public interface KIterator<T> extends Iterator<T> {
}
