/*
 * Forwards a model prompt request to AiccService and wraps the reply. An error code that
 * AiccService does not accept as OK yields a failed result carrying the reply's message and that
 * same code. Otherwise the reply's result text becomes the data.
 */
package kd.ai.gai.core.service.agent;

import java.util.Map;

import kd.ai.gai.core.agent.entity.LLMTransferRequestBizParams;
import kd.ai.gai.core.service.AiccService;
import kd.ai.gai.core.trace.entity.BaseResult;

public class GaiLLMTransferService {

    public static BaseResult llmPromptRequest(LLMTransferRequestBizParams params) {
        Map<String, String> resp = AiccService.request(params.getLlm(), params.getLlmParam());
        if (!AiccService.isOk(resp.get("errorCode"))) {
            BaseResult fail = BaseResult.fail(resp.get("message"));
            fail.setErrCode(resp.get("errorCode"));
            return fail;
        }
        return new BaseResult(resp.get("result"));
    }
}
