/*
 * Request that identifies a schema by its number alone.
 */
package kd.ai.gai.core.search.param.schema;

public class DelKnoSchemaParam {
    private String schemaNumber;

    public String getSchemaNumber() { return schemaNumber; }
    public void setSchemaNumber(String schemaNumber) { this.schemaNumber = schemaNumber; }
}
