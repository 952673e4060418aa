/*
 * Checks the model listing and prompt call services. The name-to-label map from getAllLLMs should
 * hold chat models but not embedding models. The active list, returned as JSON text, should echo
 * the caller's requestId with errCode "0" and name only active chat models. A prompt sync call
 * should report an unknown prompt number through an error code, and should refuse an existing
 * prompt by throwing a licence error.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.engine.Errors;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GaiLlmServicesTest {

    @Test
    void allLLMsAreTheLanguageModels() {
        Map<String, String> all = new GaiLLMUtilServiceImpl().getAllLLMs();
        assertEquals("对话模型-轻量版", all.get("gai-chat-lite"));
        assertTrue(all.containsKey("gai-chat-v1"));
        assertFalse(all.containsKey("gai-embedding-base"));
    }

    @Test
    void activeLlmListEchoesRequestId() {
        // The first argument carries the requestId, which must come back unchanged in the
        // response; the second argument is an empty JSON object.
        JSONObject rs = JSON.parseObject(new GaiLlmServiceImpl().getActiveLlmList("{\"requestId\":\"req-7\"}", "{}"));
        assertEquals("req-7", rs.getString("requestId"));
        assertEquals("0", rs.getString("errCode"));
        String list = rs.getJSONObject("data").getString("list");
        assertTrue(list.contains("gai-chat-pro"));
        // "gai-chat-v1" is in the map from getAllLLMs but must not appear here, so the active list
        // is narrower than the full map.
        assertFalse(list.contains("gai-chat-v1"));
        assertFalse(list.contains("gai-embedding"));
    }

    @Test
    void promptSyncCallUnknownNumberThenLicenceRefusal() {
        GaiPromptOpenAPIServiceImpl service = new GaiPromptOpenAPIServiceImpl();
        // An unknown prompt number is reported in the errCode entry of the returned map, not by an
        // exception.
        Map<String, Object> rs = service.syncCall(false, "no-such-prompt", "hi", null);
        assertEquals(GaiErrorCode.PRAMPT_NO_EXIET_ERROR.getCode(), rs.get("errCode"));

        DynamicObject prompt = new DynamicObject("gai_prompt");
        prompt.set("number", "svc-test-prompt");
        prompt.set("content", "x");
        prompt.set("llm", "gai-chat-lite");
        // Saving a prompt row under this number lets the next call get past the lookup, so the
        // exception it throws comes from the licence check.
        SaveServiceHelper.save(new DynamicObject[]{prompt});
        KDBizException e = assertThrows(KDBizException.class,
                () -> service.syncCallUseHistoryMsg(null, false, "svc-test-prompt", "hi", null));
        assertEquals(Errors.LICENSE_ERROR.getCode(), e.getErrorCode().getCode());
    }
}
