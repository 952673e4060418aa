package kd.ai.gai.core.search.index.param.structured;

import kd.ai.gai.core.enuz.repo.SearchType;

public class SearchTargetDataParam {
    private final String repoSchemaNumber;
    private final String query;
    private final int topK;
    private final double similarity;
    private final SearchType searchType;

    public SearchTargetDataParam(String repoSchemaNumber, String query, int topK, double similarity,
            SearchType searchType) {
        this.repoSchemaNumber = repoSchemaNumber;
        this.query = query;
        this.topK = topK;
        this.similarity = similarity;
        this.searchType = searchType;
    }

    public String getRepoSchemaNumber() { return repoSchemaNumber; }
    public String getQuery() { return query; }
    public int getTopK() { return topK; }
    public double getSimilarity() { return similarity; }
    public SearchType getSearchType() { return searchType; }
}
