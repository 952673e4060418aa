/*
 * Names a service and a method as two plain strings, with no lookup or validation of either.
 */
package kd.ai.gai.core.domain.dto;

public class CallBackInfo {
    private String serviceName;
    private String methodName;

    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public String getMethodName() { return methodName; }
    public void setMethodName(String methodName) { this.methodName = methodName; }
}
