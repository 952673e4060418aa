/*
 * Contract that invokes a tool with a JSON parameter string and returns a string.
 */
package kd.ai.gai.mservice;

public interface GaiToolService {
    String call(String paramsJson);
}
