/*
 * Wraps the rows matched by search; each map holds the data id under "id" first, followed by the
 * row's values.
 */
package kd.ai.gai.core.search.index.param.structured;

import java.util.List;
import java.util.Map;

public class StructuredRowData {
    private List<Map<String, Object>> rows;

    public StructuredRowData(List<Map<String, Object>> rows) { this.rows = rows; }
    public List<Map<String, Object>> getRows() { return rows; }
}
