/*
 * Vector search request addressed by a repo schema number string rather than by repo ids, with
 * query text, a topK count and a similarity value.
 */
package kd.ai.gai.core.domain.mservice;

public class GaiSKVectorSearchParam {
    private String repoSchemaNumber;
    private String query;
    /**
     * The primitive topK and similarity fields default to 0 when not set.
     */
    private int topK;
    private double similarity;

    public String getRepoSchemaNumber() { return repoSchemaNumber; }
    public void setRepoSchemaNumber(String repoSchemaNumber) { this.repoSchemaNumber = repoSchemaNumber; }
    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }
    public int getTopK() { return topK; }
    public void setTopK(int topK) { this.topK = topK; }
    public double getSimilarity() { return similarity; }
    public void setSimilarity(double similarity) { this.similarity = similarity; }
}
