/*
 * Contract with a single call that returns the models as a string-to-string map.
 */
package kd.ai.gai.mservice;

import java.util.Map;

public interface GaiLLMUtilService {
    Map<String, String> getAllLLMs();
}
