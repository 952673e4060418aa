// Host platform stand-in: in-memory application cache, one per region.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {
    private static final Map<String, IAppCache> REGIONS = new ConcurrentHashMap<>();

    public static IAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, r -> new IAppCache() {
            private final Map<String, Object> values = new ConcurrentHashMap<>();

            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }

            public void put(String key, Object value) {
                if (value == null) {
                    remove(key);
                } else {
                    values.put(key, value);
                }
            }

            public void remove(String key) {
                values.remove(key);
            }
        });
    }
}
