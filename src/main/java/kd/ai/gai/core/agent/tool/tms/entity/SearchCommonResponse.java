/*
 * Output of a web search: the query echoed back and the matching items, each with a title, content
 * and score.
 */
package kd.ai.gai.core.agent.tool.tms.entity;

import java.util.List;

public class SearchCommonResponse {
    private String query;
    private List<Item> items;

    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }
    public List<Item> getItems() { return items; }
    public void setItems(List<Item> items) { this.items = items; }

    /**
     * Filled by fastjson from each element of the reply's results array, so the JSON field names
     * must match title, content and score.
     */
    public static class Item {
        private String title;
        private String content;
        private double score;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public double getScore() { return score; }
        public void setScore(double score) { this.score = score; }
    }
}
