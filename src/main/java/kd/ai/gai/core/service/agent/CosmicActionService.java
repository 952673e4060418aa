/*
 * Runs a configured platform tool against a business entity. The tool record named by the action's
 * tool id supplies the target entity, an action word and, for queries, a field list, while the
 * action's parameters supply the values. A "save" action builds one new row from the parameters,
 * saves it and returns the parameters with the new primary key added under "id". A "query" action
 * turns each parameter into an equality filter and returns each matching row as an ordered JSON
 * object. A missing tool, a blank entity, any other action and runtime failures inside the action
 * all come back as failed results.
 */
package kd.ai.gai.core.service.agent;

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
        if (StringUtils.isBlank(entity)) {
            return BaseResult.fail("tool entity is empty");
        }
        try {
            // The action word is matched case-insensitively, so "Save" also takes this branch; a
            // null action falls through to the unsupported result.
            if ("save".equalsIgnoreCase(action)) {
                DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
                params.forEach(row::set);
                SaveServiceHelper.save(new DynamicObject[]{row});
                // The key is written into the caller's own parameter map, and that same map is the
                // returned data.
                params.put("id", row.getPkValue());
                return new BaseResult(params);
            }
            if ("query".equalsIgnoreCase(action)) {
                // Each parameter becomes one equality filter, e.g. {billno: "A1"} gives billno =
                // "A1"; an empty map yields an empty filter array.
                QFilter[] filters = params.entrySet().stream().map(e -> new QFilter(e.getKey(), "=", e.getValue()))
                        .toArray(QFilter[]::new);
                // A blank field list falls back to "id", so each result row holds at least the key
                // column.
                String fields = StringUtils.defaultIfBlank(tool.getString("fields"), "id");
                return new BaseResult(QueryServiceHelper.query(entity, fields, filters).stream().map(obj -> {
                    // The true flag makes the JSON object keep insertion order, so keys follow the
                    // order of the field list.
                    JSONObject row = new JSONObject(true);
                    // Fields are split on commas and trimmed, so "id, name" reads the columns id
                    // and name and uses those trimmed names as keys.
                    for (String f : fields.split(",")) {
                        row.put(f.trim(), obj.get(f.trim()));
                    }
                    return row;
                }).toList());
            }
            return BaseResult.fail("unsupported action: " + action);
        } catch (RuntimeException e) {
            logger.error("form action failed", e);
            return BaseResult.fail(e.getMessage());
        }
    }
}
