/*
 * Mutable holder pairing a model identifier string with a free-form JSON object of parameters for
 * that model.
 */
package kd.ai.gai.core.agent.entity;

import com.alibaba.fastjson.JSONObject;

public class LLMTransferRequestBizParams {
    private String llm;
    private JSONObject llmParam;

    public String getLlm() { return llm; }
    public void setLlm(String llm) { this.llm = llm; }
    public JSONObject getLlmParam() { return llmParam; }
    public void setLlmParam(JSONObject llmParam) { this.llmParam = llmParam; }
}
