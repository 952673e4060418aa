/*
 * Builds a number-to-name map of the enum models whose type is LLM.
 */
package kd.ai.gai.core.agent.tool;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ai.gai.core.enuz.LLM;

public class LLMUtil {
    public Map<String, String> getAllLLMs() {
        // LinkedHashMap keeps the enum's declaration order, and the map is empty if no model has
        // type LLM.
        Map<String, String> map = new LinkedHashMap<>();
        for (LLM llm : LLM.values()) {
            if (llm.getModelType() == LLM.ModelType.LLM) {
                map.put(llm.getNumber(), llm.getName());
            }
        }
        return map;
    }
}
