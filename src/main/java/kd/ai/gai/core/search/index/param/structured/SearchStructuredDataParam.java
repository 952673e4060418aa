package kd.ai.gai.core.search.index.param.structured;

import java.util.List;
import java.util.Map;

/**
 * 按字段条件查询结构化知识行。conditions 每项为 {"field","cp","value"}，cp 取
 * =、!=、>、>=、<、<=、like（包含）、in（value 为数组），全部条件同时满足。
 */
public class SearchStructuredDataParam {
    private String repoSchemaNumber;
    private long repoSchemaId;
    private List<Map<String, Object>> conditions;

    public String getRepoSchemaNumber() { return repoSchemaNumber; }
    public void setRepoSchemaNumber(String repoSchemaNumber) { this.repoSchemaNumber = repoSchemaNumber; }
    public long getRepoSchemaId() { return repoSchemaId; }
    public void setRepoSchemaId(long repoSchemaId) { this.repoSchemaId = repoSchemaId; }
    public List<Map<String, Object>> getConditions() { return conditions; }
    public void setConditions(List<Map<String, Object>> conditions) { this.conditions = conditions; }
}
