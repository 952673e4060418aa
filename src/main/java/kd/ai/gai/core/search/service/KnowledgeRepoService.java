/*
 * Keeps structured knowledge schemas in gai_kno_schema. Each row holds a number, a name, the
 * repository columns listed in COLS and a JSON list of field maps. saveSchema validates the
 * embedding model and field names, then creates or overwrites the row for the number.
 * addFieldToRepo appends fields to an existing schema, and delSchema removes a schema together
 * with its data rows. Lookups by number, repo id or repo number all go through find and toDTO;
 * toDTO copies the COLS columns into a RepoSchemaDTO through a JSON object.
 */
package kd.ai.gai.core.search.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.*;

import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.search.dto.CreateRepoResDTO;
import kd.ai.gai.core.search.dto.RepoSchemaDTO;
import kd.ai.gai.core.search.param.schema.AddFieldParam;
import kd.ai.gai.core.search.param.schema.DelKnoSchemaParam;
import kd.ai.gai.core.search.param.schema.SaveKnoSchemaParam;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class KnowledgeRepoService {

    // 列名为属性名的小写
    private static final String[] COLS = {"repoId", "repoNumber", "repoName", "repoType", "vectorModel",
            "dataSrcNumber", "tokenizerType", "external"};

    public CreateRepoResDTO saveSchema(SaveKnoSchemaParam p) {
        LLM llm = LLM.getByNumber(p.getVectorModel());
        // Only an active model of type EMBEDDING is accepted, so each saved schema names a model
        // that can serve embedding requests.
        if (llm == null || llm.getModelType() != LLM.ModelType.EMBEDDING || !llm.isActive()) {
            throw new KDBizException("not an embedding model: " + p.getVectorModel());
        }
        List<Map<String, Object>> fields = new ArrayList<>();
        // Field names are checked before any row is touched, so a bad field list writes nothing.
        addFields(fields, p.getFields());
        // A blank number gets a generated one, which the result hands back to the caller.
        String number = StringUtils.isBlank(p.getSchemaNumber()) ? String.valueOf(ID.genLongId()) : p.getSchemaNumber();
        // An existing number is updated in place: its field list is replaced by the new one, not
        // merged with it.
        DynamicObject row = find("number", number);
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject("gai_kno_schema");
            row.set("number", number);
        }
        // The parameter is serialised so the COLS properties can be read by name. A property
        // missing from it is stored as null.
        JSONObject j = (JSONObject) JSON.toJSON(p);
        for (String c : COLS) {
            row.set(c.toLowerCase(), j.get(c));
        }
        row.set("name", p.getSchemaName());
        row.set("fields", JSON.toJSONString(fields));
        SaveServiceHelper.save(new DynamicObject[]{row});
        return new CreateRepoResDTO(number);
    }

    public boolean schemaExist(String schemaNumber) { return find("number", schemaNumber) != null; }

    public void delSchema(DelKnoSchemaParam p) {
        DynamicObject row = find("number", p.getSchemaNumber());
        if (row != null) {
            // Data rows are deleted first, and both deletes key on the schema's primary key. An
            // unknown number deletes nothing.
            DeleteServiceHelper.delete("gai_kno_data", new QFilter[]{new QFilter("schema", "=", row.getPkValue())});
            DeleteServiceHelper.delete("gai_kno_schema", new QFilter[]{new QFilter("id", "=", row.getPkValue())});
        }
    }

    public void addFieldToRepo(AddFieldParam p) {
        RepoSchemaDTO schema = getSchemaOrThrow(p.getSchemaNumber());
        List<Map<String, Object>> fields = schema.getFields();
        // New fields are checked against the names already in the schema, so a name that exists is
        // rejected.
        addFields(fields, p.getFields());
        // Loaded by primary key so only the fields column is rewritten on save.
        DynamicObject row = BusinessDataServiceHelper.loadSingle(schema.getSchemaId(), "gai_kno_schema");
        row.set("fields", JSON.toJSONString(fields));
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    public RepoSchemaDTO getSchemaBySchemaNumber(String schemaNumber) { return toDTO(find("number", schemaNumber)); }
    /**
     * find compares against lowercase column names, so repoid and reponumber are the columns of
     * COLS entries repoId and repoNumber.
     */
    public RepoSchemaDTO getSchemaByRepoId(Long repoId) { return toDTO(find("repoid", repoId)); }
    public RepoSchemaDTO getSchemaByRepoNum(String repoNumber) { return toDTO(find("reponumber", repoNumber)); }

    /**
     * Throws instead of returning null. KnowledgeDataService calls this before every read or
     * write.
     */
    public RepoSchemaDTO getSchemaOrThrow(String schemaNumber) {
        RepoSchemaDTO schema = getSchemaBySchemaNumber(schemaNumber);
        if (schema == null) {
            throw new KDBizException("structured schema not found: " + schemaNumber);
        }
        return schema;
    }

    // "id" 留给行的业务编码
    private static void addFields(List<Map<String, Object>> into, List<Map<String, Object>> fields) {
        for (Map<String, Object> f : fields == null ? List.<Map<String, Object>>of() : fields) {
            Object name = f.get("name");
            // A name must be a non-blank string other than "id" and absent from into. into grows
            // as fields are added, so duplicates within one call are caught too.
            if (!(name instanceof String) || StringUtils.isBlank((String) name) || "id".equals(name)
                    || into.stream().anyMatch(o -> name.equals(o.get("name")))) {
                throw new KDBizException("invalid or repeated field name: " + name);
            }
            into.add(f);
        }
    }

    private static DynamicObject find(String property, Object value) {
        // Matches on one property and returns a single row, or null when none matches.
        return QueryServiceHelper.queryOne("gai_kno_schema", "*", new QFilter[]{new QFilter(property, "=", value)});
    }

    private static RepoSchemaDTO toDTO(DynamicObject row) {
        if (row == null) {
            return null;
        }
        JSONObject j = new JSONObject();
        for (String c : COLS) {
            j.put(c, row.get(c.toLowerCase()));
        }
        RepoSchemaDTO d = j.toJavaObject(RepoSchemaDTO.class);
        // Schema id, number, name and fields are not in COLS, so they are set explicitly.
        d.setSchemaId(row.getLong("id"));
        d.setSchemaNumber(row.getString("number"));
        d.setSchemaName(row.getString("name"));
        d.setFields(JSON.parseObject(row.getString("fields"), new TypeReference<List<Map<String, Object>>>() {}));
        return d;
    }
}
