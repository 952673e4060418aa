/*
 * Tests the LLM transfer endpoint. request sends a system message and a user message to the named
 * model. A known chat model should answer with status true and the user text "ping", while an
 * unknown model name gives status false with error code "40004".
 */
package kd.ai.gai.openapi;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.ai.gai.core.trace.entity.BaseResult;
import kd.bos.openapi.common.result.CustomApiResult;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GaiLLMTransferControllerTest {

    private CustomApiResult<BaseResult> request(String llm) {
        String messages = "{'messages':[{'role':'system','content':'s'},{'role':'user','content':'ping'}]}";
        // llmParam is passed as a parsed JSONObject inside the map, not as text.
        return new GaiLLMTransferController().llmPromptRequest(Map.of("llm", llm, "llmParam", JSON.parseObject(messages)));
    }

    @Test
    void knownModelAnswersUnknownFails() {
        CustomApiResult<BaseResult> ok = request("gai-chat-pro");
        assertTrue(ok.isStatus());
        assertEquals("ping", ok.getData().getData());

        CustomApiResult<BaseResult> fail = request("no-such-model");
        assertFalse(fail.isStatus());
        assertEquals("40004", fail.getErrorCode());
    }
}
