/*
 * Calls one operation of a third-party HTTP API described on a tool record. The tool holds a base
 * url and a JSON object of operations keyed by operation id, and each operation has a path and a
 * method. The caller's parameters name the operation under "operationId". That key is removed,
 * path placeholders are filled from the remaining parameters, and whatever is left is sent through
 * RestfulAPIService.send.
 */
package kd.ai.gai.core.service.agent;

import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ai.gai.core.domain.dto.agent.ThirdOpenAPI;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class OpenAPIService {
    /**
     * Matches a brace-delimited placeholder such as {petId} and captures the name inside the
     * braces.
     */
    private static final Pattern PATH_PARAM = Pattern.compile("\\{([^}]+)}");

    public static OpenAPIService getService() {
        return new OpenAPIService();
    }

    public BaseResult call(ThirdOpenAPI api) {
        DynamicObject tool = BusinessDataServiceHelper.loadSingle(api.getToolId(), "gai_tool");
        if (tool == null) {
            return BaseResult.fail("tool is not exist");
        }
        JSONObject params = api.getToolParams();
        // The operation id is read and removed before the path is filled, so it is never sent as a
        // request parameter.
        String operationId = params.getString("operationId");
        params.remove("operationId");
        String ops = tool.getString("operations");
        // A blank operations text, or no entry for the operation id, gives a failed result that
        // names the id.
        JSONObject op = StringUtils.isBlank(ops) ? null : JSONObject.parseObject(ops).getJSONObject(operationId);
        if (op == null) {
            return BaseResult.fail("operation not found: " + operationId);
        }
        // {name} in the path takes the parameter of that name, which is then not sent again
        String path = PATH_PARAM.matcher(op.getString("path")).replaceAll(m -> Matcher.quoteReplacement(
                params.containsKey(m.group(1)) ? String.valueOf(params.remove(m.group(1))) : m.group()));
        // A trailing slash on the base is dropped, so a base of "api/" and a path of "/pets/7"
        // join as "api/pets/7".
        String url = StringUtils.removeEnd(tool.getString("url"), "/") + path;
        return RestfulAPIService.send(url, op.getString("method"), params);
    }
}
