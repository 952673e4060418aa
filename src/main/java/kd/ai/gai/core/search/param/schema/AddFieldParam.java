/*
 * Request that names a schema by its number and carries the field definitions to add, each given
 * as a map in the same form as SaveKnoSchemaParam.fields.
 */
package kd.ai.gai.core.search.param.schema;

import java.util.List;
import java.util.Map;

public class AddFieldParam {
    private String schemaNumber;
    private List<Map<String, Object>> fields;

    public String getSchemaNumber() { return schemaNumber; }
    public void setSchemaNumber(String schemaNumber) { this.schemaNumber = schemaNumber; }
    public List<Map<String, Object>> getFields() { return fields; }
    public void setFields(List<Map<String, Object>> fields) { this.fields = fields; }
}
