// Host platform stand-in: the current OpenAPI request.
package kd.bos.openapi.service.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceApiContext {
    private static final Request REQUEST = new Request();

    public static Request getRequest() { return REQUEST; }

    public static class Request {
        private final Map<String, String> headers = new ConcurrentHashMap<>();

        public Map<String, String> getRequestHeaders() { return headers; }
    }
}
