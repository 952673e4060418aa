/*
 * Contract that returns the active LLM list as a string, given string request and business
 * parameters.
 */
package kd.ai.gai.mservice;

public interface GaiLlmService {
    String getActiveLlmList(String requestParams, String bizParams);
}
