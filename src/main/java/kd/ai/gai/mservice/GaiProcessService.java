/*
 * Process contract offering a synchronous call, an asynchronous call that also takes callback
 * settings, and a process listing. Each returns a result map.
 */
package kd.ai.gai.mservice;

import java.util.Map;

public interface GaiProcessService {
    Map<String, Object> syncCall(long processId, String userInput, Map<String, String> varMap);

    Map<String, Object> getProcessList();

    Map<String, Object> asyncCall(Map<String, String> callBackMap, long processId, String userInput, Map<String, String> varMap);
}
