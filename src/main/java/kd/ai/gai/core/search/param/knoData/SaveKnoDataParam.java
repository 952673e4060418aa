/*
 * Request that names a schema by its number and carries the rows to save into it, each row given
 * as a map of values.
 */
package kd.ai.gai.core.search.param.knoData;

import java.util.List;
import java.util.Map;

/** 行的 "id" 为业务编码，新增时可空 */
public class SaveKnoDataParam {
    private String schemaNumber;
    private List<Map<String, Object>> datas;

    public String getSchemaNumber() { return schemaNumber; }
    public void setSchemaNumber(String schemaNumber) { this.schemaNumber = schemaNumber; }
    public List<Map<String, Object>> getDatas() { return datas; }
    public void setDatas(List<Map<String, Object>> datas) { this.datas = datas; }
}
