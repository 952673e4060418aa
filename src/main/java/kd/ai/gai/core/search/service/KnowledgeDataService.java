/*
 * Stores rows of a structured knowledge schema in gai_kno_data and asks the model gateway for an
 * embedding of each saved row's text. Add and modify both go through save. save checks field names
 * against the schema, merges modified values into the stored JSON, clears the row's vector and
 * gives the row a fresh vectorid before saving. setVector later writes a returned vector onto the
 * row whose vectorid matches. save and setVector both lock on the class, so a vector callback
 * cannot run in the middle of a save. Delete removes rows by schema and dataid.
 */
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** 行的 dataid 为业务编码，data 为字段值；向量由 StructuredEmbeddingHandler 按 vectorid 回写 */
public class KnowledgeDataService {

    /**
     * Adding fails with "row exists" when any given id already has a row in this schema.
     */
    public void batchAddKnowledge(SaveKnoDataParam p) { save(p, true); }
    /**
     * Modify needs every entry to carry the id of an existing row. An entry without id finds no
     * row and fails with "row not found: null".
     */
    public void batchModKnowledge(SaveKnoDataParam p) { save(p, false); }

    public void batchDelKnowledge(DelKnoDataParam p) {
        RepoSchemaDTO schema = KnowledgeRepoServiceHelper.getRepoService().getSchemaOrThrow(p.getSchemaNumber());
        // A null ids list becomes an empty in-filter. Rows are matched only within the named
        // schema, so equal dataids in other schemas are kept.
        DeleteServiceHelper.delete("gai_kno_data", new QFilter[]{new QFilter("schema", "=", schema.getSchemaId()),
                new QFilter("dataid", "in", p.getIds() == null ? List.of() : p.getIds())});
    }

    // synchronized with setVector: a vector callback can't save over a row that is being updated
    private static synchronized void save(SaveKnoDataParam p, boolean add) {
        RepoSchemaDTO schema = KnowledgeRepoServiceHelper.getRepoService().getSchemaOrThrow(p.getSchemaNumber());
        // Field names declared by the schema; any other key in an entry is rejected below.
        List<Object> names = schema.getFields().stream().map(f -> f.get("name")).toList();
        List<DynamicObject> rows = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> values : p.getDatas() == null ? List.<Map<String, Object>>of() : p.getDatas()) {
            // Copied, so removing id and merging old values leave the caller's map unchanged.
            Map<String, Object> data = new LinkedHashMap<>(values);
            // id is the row's business code, not a field, so it is taken out before the field
            // check.
            Object key = data.remove("id");
            data.keySet().stream().filter(f -> !names.contains(f)).findFirst().ifPresent(f -> {
                throw new KDBizException("unknown field: " + f);
            });
            DynamicObject row = key == null ? null : QueryServiceHelper.queryOne("gai_kno_data", "*", new QFilter[]{
                    new QFilter("schema", "=", schema.getSchemaId()), new QFilter("dataid", "=", String.valueOf(key))});
            // Adding onto an existing row, or modifying a missing one, throws. For example, an add
            // with key 7 where dataid 7 exists throws "row exists: 7".
            if (add == (row != null)) {
                throw new KDBizException((add ? "row exists: " : "row not found: ") + key);
            }
            if (row == null) {
                row = BusinessDataServiceHelper.newDynamicObject("gai_kno_data");
                row.set("id", ID.genLongId());
                row.set("schema", schema.getSchemaId());
                // Without a supplied id, dataid falls back to the row's primary key value as text.
                row.set("dataid", String.valueOf(key == null ? row.getPkValue() : key));
            } else {
                // Modify merges: stored values stay unless the entry overrides them. A partial
                // entry {"a":1} on stored {"a":0,"b":2} saves {"a":1,"b":2}.
                Map<String, Object> old = rowValues(row);
                old.putAll(data);
                data = old;
            }
            row.set("data", JSON.toJSONString(data));
            // The old vector no longer matches the new text, so it stays empty until the callback
            // fills it.
            row.set("vector", null);
            // the embedding is asked under a new id, so a vector of an earlier text finds no row
            String vectorId = String.valueOf(ID.genLongId());
            row.set("vectorid", vectorId);
            rows.add(row);
            String text = rowText(schema.getFields(), data);
            // A row with no non-null text field is saved without an embedding request, and its
            // vector stays null.
            if (!text.isEmpty()) {
                ids.add(vectorId);
                texts.add(text);
            }
        }
        // All rows are saved in one call after the loop, so an entry that throws leaves nothing
        // written.
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        if (!ids.isEmpty()) {
            // The embedding is asked for only after the save, so setVector can find the row by
            // vectorid. The last argument marks the request as structured.
            AiccService.embedding(ids, schema.getVectorModel(), texts, true);
        }
    }

    /** false when the row is gone or was changed after the vector was asked for */
    public static synchronized boolean setVector(String vectorId, String vector) {
        DynamicObject row = QueryServiceHelper.queryOne("gai_kno_data", "*", new QFilter[]{new QFilter("vectorid", "=", vectorId)});
        // A vectorid that no row carries, such as one replaced by a later save, returns false and
        // the vector is dropped.
        if (row == null) {
            return false;
        }
        row.set("vector", vector);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return true;
    }

    /**
     * Parses the row's data JSON into a LinkedHashMap so field order is kept.
     */
    public static Map<String, Object> rowValues(DynamicObject row) { return JSON.parseObject(row.getString("data"), new TypeReference<LinkedHashMap<String, Object>>() {}); }

    /**
     * Joins the values of text-typed fields in schema order with one space, skipping null values.
     * Fields title(text), price(number), body(text) with title "A" and body "B" give "A B". With
     * no text values the result is an empty string.
     */
    public static String rowText(List<Map<String, Object>> fields, Map<String, Object> values) {
        return fields.stream().filter(f -> "text".equals(f.get("type")) && values.get(f.get("name")) != null)
                .map(f -> String.valueOf(values.get(f.get("name")))).collect(Collectors.joining(" "));
    }
}
