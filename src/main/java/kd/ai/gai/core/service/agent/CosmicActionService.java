package kd.ai.gai.core.service.agent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.domain.dto.agent.CosmicAction;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 表单操作工具。gai_tool 设置：entity（表单标识），action（save：用工具参数新建一行并保存；
 * query：查询各参数相等的行），fields（query 返回的字段，逗号分隔，空为 id）。
 */
public class CosmicActionService {

    private static final Log logger = LogFactory.getLog(CosmicActionService.class);

    public static BaseResult call(CosmicAction ca) {
        DynamicObject tool = BusinessDataServiceHelper.loadSingle(ca.getToolId(), "gai_tool");
        if (tool == null) {
            return BaseResult.fail("tool is not exist");
        }
        String entity = tool.getString("entity");
        String action = tool.getString("action");
        Map<String, Object> params = ca.getToolParams();
        logger.info("form action {} {} {}, session {}", action, entity, params, ca.getChatSessionId());
        if (StringUtils.isBlank(entity)) {
            return BaseResult.fail("tool entity is empty");
        }
        try {
            if ("save".equalsIgnoreCase(action)) {
                DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
                params.forEach(row::set);
                SaveServiceHelper.save(new DynamicObject[]{row});
                params.put("id", row.getPkValue());
                return new BaseResult(params);
            }
            if ("query".equalsIgnoreCase(action)) {
                List<QFilter> filters = new ArrayList<>();
                params.forEach((k, v) -> filters.add(new QFilter(k, "=", v)));
                String fields = StringUtils.defaultIfBlank(tool.getString("fields"), "id");
                List<JSONObject> rows = new ArrayList<>();
                for (DynamicObject obj : QueryServiceHelper.query(entity, fields, filters.toArray(new QFilter[0]))) {
                    JSONObject row = new JSONObject(true);
                    for (String f : fields.split(",")) {
                        row.put(f.trim(), obj.get(f.trim()));
                    }
                    rows.add(row);
                }
                return new BaseResult(rows);
            }
            return BaseResult.fail("unsupported action: " + action);
        } catch (RuntimeException e) {
            logger.error("form action failed", e);
            return BaseResult.fail(e.getMessage());
        }
    }
}
