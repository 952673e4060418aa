package kd.ai.gai.core.service.agent;

import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.domain.dto.agent.ThirdOpenAPI;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 三方 OpenAPI 工具。gai_tool 设置：url（服务地址），operations（JSON：operationId -> {path, method}）。
 * toolParams.operationId 选操作，其余参数按 RestfulAPIService 的规则发送到 url + path。
 */
public class OpenAPIService {

    private static final OpenAPIService SERVICE = new OpenAPIService();

    public static OpenAPIService getService() {
        return SERVICE;
    }

    public BaseResult call(ThirdOpenAPI api) {
        DynamicObject tool = BusinessDataServiceHelper.loadSingle(api.getToolId(), "gai_tool");
        if (tool == null) {
            return BaseResult.fail("tool is not exist");
        }
        JSONObject params = api.getToolParams();
        String operationId = params.getString("operationId");
        params.remove("operationId");
        String ops = tool.getString("operations");
        JSONObject op = StringUtils.isBlank(ops) ? null : JSONObject.parseObject(ops).getJSONObject(operationId);
        if (op == null) {
            return BaseResult.fail("operation not found: " + operationId);
        }
        String url = StringUtils.removeEnd(tool.getString("url"), "/") + op.getString("path");
        return RestfulAPIService.send(url, op.getString("method"), params);
    }
}
