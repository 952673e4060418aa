/*
 * Search request across one or more repositories: the repo ids, query text, a topK count and a
 * similarity value.
 */
package kd.ai.gai.core.domain.mservice;

import java.util.List;

public class GaiRagSearchParams {
    private List<Long> repoIds;
    private String query;
    /**
     * Both topK and similarity are primitives, so they read as 0 when not set; no default is
     * applied here.
     */
    private int topK;
    private double similarity;

    public List<Long> getRepoIds() { return repoIds; }
    public void setRepoIds(List<Long> repoIds) { this.repoIds = repoIds; }
    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }
    public int getTopK() { return topK; }
    public void setTopK(int topK) { this.topK = topK; }
    public double getSimilarity() { return similarity; }
    public void setSimilarity(double similarity) { this.similarity = similarity; }
}
