/*
 * Request that names a schema by its number and lists the business ids of the rows to remove from
 * it.
 */
package kd.ai.gai.core.search.param.knoData;

import java.util.List;

/** ids 为行的业务编码 */
public class DelKnoDataParam {
    private String schemaNumber;
    private List<String> ids;

    public String getSchemaNumber() { return schemaNumber; }
    public void setSchemaNumber(String schemaNumber) { this.schemaNumber = schemaNumber; }
    public List<String> getIds() { return ids; }
    public void setIds(List<String> ids) { this.ids = ids; }
}
