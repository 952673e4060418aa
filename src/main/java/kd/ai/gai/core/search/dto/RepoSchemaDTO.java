/*
 * A schema's save parameters plus its numeric id, which rank uses to select the schema's data
 * rows.
 */
package kd.ai.gai.core.search.dto;

import kd.ai.gai.core.search.param.schema.SaveKnoSchemaParam;

public class RepoSchemaDTO extends SaveKnoSchemaParam {
    private long schemaId;

    public long getSchemaId() { return schemaId; }
    public void setSchemaId(long schemaId) { this.schemaId = schemaId; }
}
