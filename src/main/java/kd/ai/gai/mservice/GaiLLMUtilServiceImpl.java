/*
 * Returns the map from a new LLMUtil instance, which is created again on every call.
 */
package kd.ai.gai.mservice;

import java.util.Map;

import kd.ai.gai.core.agent.tool.LLMUtil;

public class GaiLLMUtilServiceImpl implements GaiLLMUtilService{
    @Override
    public Map<String, String> getAllLLMs() {
        LLMUtil llmUtil = new LLMUtil();
        return llmUtil.getAllLLMs();
    }

}
