package kd.ai.gai.core.search.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.*;
import java.util.stream.Collectors;

import kd.ai.gai.core.search.dto.RepoSchemaDTO;
import kd.ai.gai.core.search.helper.KnowledgeRepoServiceHelper;
import kd.ai.gai.core.search.param.knoData.DelKnoDataParam;
import kd.ai.gai.core.search.param.knoData.SaveKnoDataParam;
import kd.ai.gai.core.service.AiccService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 结构化知识行 gai_kno_data：schema（模式 id）、dataid（业务编码）、data（字段值 JSON）、vector（向量 JSON）。
 * 保存后 text 字段的文本送网关向量化，向量由 StructuredEmbeddingHandler 回写。
 */
public class KnowledgeDataService {

    private static final Log logger = LogFactory.getLog(KnowledgeDataService.class);

    public void batchAddKnowledge(SaveKnoDataParam p) { save(p, true); }
    public void batchModKnowledge(SaveKnoDataParam p) { save(p, false); }

    public void batchDelKnowledge(DelKnoDataParam p) {
        RepoSchemaDTO schema = KnowledgeRepoServiceHelper.getRepoService().getSchemaOrThrow(p.getSchemaNumber());
        int n = DeleteServiceHelper.delete("gai_kno_data", new QFilter[]{new QFilter("schema", "=", schema.getSchemaId()),
                new QFilter("dataid", "in", p.getIds() == null ? List.of() : p.getIds())});
        logger.info("structured schema {}: {} rows deleted", p.getSchemaNumber(), n);
    }

    private static void save(SaveKnoDataParam p, boolean add) {
        RepoSchemaDTO schema = KnowledgeRepoServiceHelper.getRepoService().getSchemaOrThrow(p.getSchemaNumber());
        List<Object> names = schema.getFields().stream().map(f -> f.get("name")).collect(Collectors.toList());
        List<DynamicObject> rows = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> values : p.getDatas() == null ? List.<Map<String, Object>>of() : p.getDatas()) {
            Map<String, Object> data = new LinkedHashMap<>(values);
            Object key = data.remove("id");
            data.keySet().stream().filter(f -> !names.contains(f)).findFirst().ifPresent(f -> {
                throw new KDBizException("unknown field: " + f);
            });
            DynamicObject row = key == null ? null : QueryServiceHelper.queryOne("gai_kno_data", "*", new QFilter[]{
                    new QFilter("schema", "=", schema.getSchemaId()), new QFilter("dataid", "=", String.valueOf(key))});
            if (add == (row != null)) {
                throw new KDBizException((add ? "row exists: " : "row not found: ") + key);
            }
            if (row == null) {
                row = BusinessDataServiceHelper.newDynamicObject("gai_kno_data");
                row.set("id", ID.genLongId());
                row.set("schema", schema.getSchemaId());
                row.set("dataid", String.valueOf(key == null ? row.getPkValue() : key));
            } else {
                // 修改：给出的字段覆盖旧值，其余保留
                Map<String, Object> old = rowValues(row);
                old.putAll(data);
                data = old;
            }
            row.set("data", JSON.toJSONString(data));
            row.set("vector", null);
            rows.add(row);
            String text = rowText(schema.getFields(), data);
            if (!text.isEmpty()) {
                ids.add(String.valueOf(row.getPkValue()));
                texts.add(text);
            }
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        logger.info("structured schema {}: {} rows saved, {} to embed", p.getSchemaNumber(), rows.size(), ids.size());
        if (!ids.isEmpty()) {
            AiccService.embedding(ids, schema.getVectorModel(), texts, true);
        }
    }

    public static Map<String, Object> rowValues(DynamicObject row) { return JSON.parseObject(row.getString("data"), new TypeReference<LinkedHashMap<String, Object>>() {}); }

    // 行的检索文本：text 类型字段的值，空格相连
    public static String rowText(List<Map<String, Object>> fields, Map<String, Object> values) {
        return fields.stream().filter(f -> "text".equals(f.get("type")) && values.get(f.get("name")) != null)
                .map(f -> String.valueOf(values.get(f.get("name")))).collect(Collectors.joining(" "));
    }
}
