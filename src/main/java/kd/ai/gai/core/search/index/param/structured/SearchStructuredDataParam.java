/*
 * Input to StructuredRepoServiceHelper.search: the numeric schema id whose rows are scanned, and
 * optional conditions. A null list returns every row. cp may be in, like, =, !=, >, >=, < or <=.
 */
package kd.ai.gai.core.search.index.param.structured;

import java.util.List;
import java.util.Map;

/** conditions 每项为 {field, cp, value}，须全部满足 */
public class SearchStructuredDataParam {
    private long repoSchemaId;
    private List<Map<String, Object>> conditions;

    public long getRepoSchemaId() { return repoSchemaId; }
    public void setRepoSchemaId(long repoSchemaId) { this.repoSchemaId = repoSchemaId; }
    public List<Map<String, Object>> getConditions() { return conditions; }
    public void setConditions(List<Map<String, Object>> conditions) { this.conditions = conditions; }
}
