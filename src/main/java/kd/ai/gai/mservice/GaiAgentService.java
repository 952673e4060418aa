/*
 * Remote contract for starting, running, cancelling and updating agents. Each call takes required
 * and business parameters as strings and returns a string.
 */
package kd.ai.gai.mservice;

public interface GaiAgentService {
    String agentStart(String requiredParams, String bizParams);

    String runMessage(String requiredParams, String bizParams);

    String agentCancel(String requiredParams, String bizParams);

    String updateAgent(String requiredParams, String bizParams);
}
