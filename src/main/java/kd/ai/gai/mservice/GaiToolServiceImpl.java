/*
 * Dispatches an agent tool call received as JSON to the service that handles the tool's type.
 * validateParams first checks the request and loads the gai_tool record by toolId. call then reads
 * that record's tool_type. For third-party OpenAPI, Cosmic form actions or RESTful APIs, it maps
 * the whole request JSON onto the matching DTO, copies chatSessionId and runId from the top level,
 * invokes the service and returns its BaseResult serialized as JSON.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.agent.tool.ToolConstant;
import kd.ai.gai.core.domain.dto.agent.CosmicAction;
import kd.ai.gai.core.domain.dto.agent.RestfulAPI;
import kd.ai.gai.core.domain.dto.agent.ThirdOpenAPI;
import kd.ai.gai.core.service.agent.CosmicActionService;
import kd.ai.gai.core.service.agent.OpenAPIService;
import kd.ai.gai.core.service.agent.RestfulAPIService;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class GaiToolServiceImpl implements GaiToolService {

    private static final Log logger = LogFactory.getLog(GaiToolServiceImpl.class);
    @Override
    public String call(String paramsJson) {
        logger.info(String.format("【Agent 平台-微服务服务】工具调用，paramsJson：%s", paramsJson));
        // 1.验证 参数合法性
        DynamicObject tool = validateParams(paramsJson);

        try {
            // 2.调用操作 三方 OpenAPI
            String toolType= tool.getString("tool_type");
            // Type names are compared case-insensitively. Each branch returns, so at most one
            // service runs per call.
            if (StringUtils.equalsIgnoreCase(toolType, ToolConstant.ToolType.THIRD_OPENAPI.getType())) {
                JSONObject paramObj = JSONObject.parseObject(paramsJson);
                ThirdOpenAPI api = paramObj.toJavaObject(ThirdOpenAPI.class);
                api.setChatSessionId(paramObj.getString("chatSessionId"));
                api.setRunId(paramObj.getLong("runId"));
                BaseResult br = OpenAPIService.getService().call(api);
                return JSONObject.toJSONString(br);
            }

            // 操作宇宙表单
            if (StringUtils.equalsIgnoreCase(toolType, ToolConstant.ToolType.COSMIC_ACTION.getType())) {
                JSONObject paramObj = JSONObject.parseObject(paramsJson);
                CosmicAction ca = paramObj.toJavaObject(CosmicAction.class);

                ca.setChatSessionId(paramObj.getString("chatSessionId"));
                ca.setRunId(paramObj.getLong("runId"));

                BaseResult br = CosmicActionService.call(ca);
                return JSONObject.toJSONString(br);
            }

            // 操作 RESTful api
            if (StringUtils.equalsIgnoreCase(toolType, ToolConstant.ToolType.RESTFUL_API.getType())) {
                JSONObject paramObj = JSONObject.parseObject(paramsJson);
                RestfulAPI api = paramObj.toJavaObject(RestfulAPI.class);
                api.setChatSessionId(paramObj.getString("chatSessionId"));
                api.setRunId(paramObj.getLong("runId"));

                BaseResult br = RestfulAPIService.getService().call(api);
                return JSONObject.toJSONString(br);
            }

            // A tool type that matches none of the branches yields a serialized empty BaseResult
            // rather than an error.
            return JSONObject.toJSONString(new BaseResult());
        } catch (KDBizException e) {
            // A business exception from a service is rethrown as a new KDBizException built only
            // from its message text; other exceptions propagate unchanged.
            throw new KDBizException(e.getMessage());
        }

    }

    /**
     * 验证 参数合法性
     */
    private DynamicObject validateParams(String paramsJson){
        // Checks run in order and the first failure throws: empty body, missing or zero toolId,
        // missing toolParams object, unknown tool, agent-preset type, then type-specific fields.
        // For example, {"toolId":5} passes the id check but fails on toolParams.
        if (StringUtils.isEmpty(paramsJson)) {
            throw new KDBizException("request parameter empty，please check and try again。");
        }
        JSONObject paramObj = JSONObject.parseObject(paramsJson);
        Long toolId = paramObj.getLong("toolId");
        if (toolId == null || toolId == 0) {
            throw new KDBizException("request parameter toolId error，please check and try again。");
        }
        JSONObject toolParams = paramObj.getJSONObject("toolParams");
        if (toolParams == null) {
            throw new KDBizException("request parameter toolParams error，please check and try again。");
        }

        // Loads the tool record from the gai_tool entity. Its tool_type drives both the checks
        // below and the dispatch in call.
        DynamicObject tool = BusinessDataServiceHelper.loadSingle(toolId, "gai_tool");
        if(tool==null){
            throw new KDBizException("tool is not exist，please check and try again。");
        }

        String toolType= tool.getString("tool_type");
        if (StringUtils.equalsIgnoreCase(toolType, ToolConstant.ToolType.AGENT_PRESET.getType())) {
            throw new KDBizException("don't support call agent preset tool，please check and try again。");
        }

        // 验证请求参数是否合法（根据具体的工具类型）
        if (StringUtils.equalsIgnoreCase(toolType, ToolConstant.ToolType.THIRD_OPENAPI.getType())) {
            String operationId= toolParams.getString("operationId");
            if (StringUtils.isEmpty(operationId)) {
                throw new KDBizException("request parameter operationId error，please check and try again。");
            }
        }

        return tool;
    }
}
