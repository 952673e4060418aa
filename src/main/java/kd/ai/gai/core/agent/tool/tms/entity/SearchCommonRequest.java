/*
 * Input for a web search: the query text plus a result count, where TmsSearchUtil also treats
 * negative counts as 5.
 */
package kd.ai.gai.core.agent.tool.tms.entity;

public class SearchCommonRequest {
    private String query;
    // 0 为 5 条
    private int count;

    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
