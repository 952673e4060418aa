/*
 * Holds a single requestId field for microservice query parameters.
 */
package kd.ai.gai.core.api.mservice.query;

public class MsRequiredParams {
    private String requestId;

    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
}
