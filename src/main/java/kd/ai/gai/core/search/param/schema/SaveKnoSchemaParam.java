/*
 * Mutable bean describing a knowledge schema and the repository it belongs to, filled through
 * setters. RepoSchemaDTO extends it with the numeric schema id. StructuredRepoServiceHelper reads
 * its vector model to embed queries and its fields list to build the keyword text for each row.
 */
package kd.ai.gai.core.search.param.schema;

import java.util.List;
import java.util.Map;

/** fields 如 {"name":"title","type":"text"}：只有 text 字段参与向量化和关键字检索 */
public class SaveKnoSchemaParam {
    private String schemaNumber;
    private String schemaName;
    private Long repoId;
    private String repoNumber;
    private String repoName;
    private String repoType;
    private List<Map<String, Object>> fields;
    /**
     * Model name that rank passes to AiccService.embedSync for the query. Stored row vectors must
     * come from the same model for the cosine scores to be comparable.
     */
    private String vectorModel;
    private String dataSrcNumber;
    private String tokenizerType;
    /**
     * Boxed Boolean, so null is possible and is distinct from false.
     */
    private Boolean external;

    public String getSchemaNumber() { return schemaNumber; }
    public void setSchemaNumber(String schemaNumber) { this.schemaNumber = schemaNumber; }
    public String getSchemaName() { return schemaName; }
    public void setSchemaName(String schemaName) { this.schemaName = schemaName; }
    public Long getRepoId() { return repoId; }
    public void setRepoId(Long repoId) { this.repoId = repoId; }
    public String getRepoNumber() { return repoNumber; }
    public void setRepoNumber(String repoNumber) { this.repoNumber = repoNumber; }
    public String getRepoName() { return repoName; }
    public void setRepoName(String repoName) { this.repoName = repoName; }
    public String getRepoType() { return repoType; }
    public void setRepoType(String repoType) { this.repoType = repoType; }
    public List<Map<String, Object>> getFields() { return fields; }
    public void setFields(List<Map<String, Object>> fields) { this.fields = fields; }
    public String getVectorModel() { return vectorModel; }
    public void setVectorModel(String vectorModel) { this.vectorModel = vectorModel; }
    public String getDataSrcNumber() { return dataSrcNumber; }
    public void setDataSrcNumber(String dataSrcNumber) { this.dataSrcNumber = dataSrcNumber; }
    public String getTokenizerType() { return tokenizerType; }
    public void setTokenizerType(String tokenizerType) { this.tokenizerType = tokenizerType; }
    public Boolean getExternal() { return external; }
    public void setExternal(Boolean external) { this.external = external; }
}
