/*
 * Callback contract that receives a prompt response as a map of objects.
 */
package kd.ai.gai.mservice;

import java.util.Map;

public interface GaiPromptCallBackService {
    void notify(Map<String, Object> response);
}
