/*
 * Hands out the application cache for one chat session, keyed "gai_engine_" followed by the
 * session id.
 */
package kd.ai.gai.core.engine;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

public class EngineCache {

    public static IAppCache getAppCache(String chatSessionId) {
        return AppCache.get("gai_engine_" + chatSessionId);
    }
}
