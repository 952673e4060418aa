/*
 * Passes a raw large-model request through to GaiLLMTransferService and maps its BaseResult onto
 * the API result. An error code other than Errors.OK becomes a failure carrying that code and
 * message. Otherwise the whole BaseResult is returned as the success data.
 */
package kd.ai.gai.openapi;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

import kd.ai.gai.core.agent.entity.LLMTransferRequestBizParams;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.service.agent.GaiLLMTransferService;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;

@ApiController(value = "gai", desc = "llm透传")
@ApiMapping("/llm")
public class GaiLLMTransferController implements Serializable {
    private Log log = LogFactory.getLog(GaiLLMTransferController.class);
    @ApiPostMapping("/llmRequest")
    public CustomApiResult<@ApiResponseBody("返回参数") BaseResult> llmPromptRequest(@ApiParam("llm参数") Map<String, Object> paramMap) {
        // The body must hold an llm entry and an llmParam already parsed as a JSONObject. A
        // missing llm throws NullPointerException and an llmParam of another type throws
        // ClassCastException, both before the service is called.
        String llm = paramMap.get("llm").toString();
        JSONObject llmParam = (JSONObject) paramMap.get("llmParam");
        LLMTransferRequestBizParams bizParams = new LLMTransferRequestBizParams();
        bizParams.setLlm(llm);
        bizParams.setLlmParam(llmParam);
        BaseResult result = GaiLLMTransferService.llmPromptRequest(bizParams);
        // OK's code is the receiver of equals, so a null errCode counts as a failure instead of
        // throwing.
        if (!Errors.OK.getCode().equals(result.getErrCode())) {
            return CustomApiResult.fail(result.getErrCode(), result.getErrMsg());
        }
        return CustomApiResult.success(result);
    }

}
