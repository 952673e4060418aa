/*
 * One ranked hit: the row's business data id, its score as computed in rank, and the row's values
 * from KnowledgeDataService.rowValues.
 */
package kd.ai.gai.core.search.index.param.structured;

import java.util.Map;

public class SearchTargetDataResult {
    private String id;
    private double score;
    private Map<String, Object> data;

    public SearchTargetDataResult(String id, double score, Map<String, Object> data) {
        this.id = id;
        this.score = score;
        this.data = data;
    }

    public String getId() { return id; }
    public double getScore() { return score; }
    public Map<String, Object> getData() { return data; }
}
