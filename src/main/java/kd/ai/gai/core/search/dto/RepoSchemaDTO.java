package kd.ai.gai.core.search.dto;

import kd.ai.gai.core.search.param.schema.SaveKnoSchemaParam;

/** 已保存的结构化知识模式：保存参数的各项加上模式的行 id */
public class RepoSchemaDTO extends SaveKnoSchemaParam {
    private long schemaId;

    public long getSchemaId() { return schemaId; }
    public void setSchemaId(long schemaId) { this.schemaId = schemaId; }
}
