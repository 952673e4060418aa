// Host platform stand-in: the current request, inherited by child threads.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>() {
        @Override
        protected RequestContext initialValue() {
            return new RequestContext();
        }
    };

    private long currUserId;
    private String tenantId = "";
    private final String traceId = UUID.randomUUID().toString().replace("-", "");
    private String requestId;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx == null ? new RequestContext() : ctx);
    }

    public long getCurrUserId() { return currUserId; }
    public void setCurrUserId(long currUserId) { this.currUserId = currUserId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getTraceId() { return traceId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
}
