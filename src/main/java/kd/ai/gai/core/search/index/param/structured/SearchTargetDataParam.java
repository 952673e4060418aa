/*
 * Input to the ranked searches, filled in one constructor call. Schema number, query, top K and
 * similarity are stored through inherited setters, and searchType is the only field added here.
 */
package kd.ai.gai.core.search.index.param.structured;

import kd.ai.gai.core.domain.mservice.GaiSKVectorSearchParam;
import kd.ai.gai.core.enuz.repo.SearchType;

public class SearchTargetDataParam extends GaiSKVectorSearchParam {
    private final SearchType searchType;

    public SearchTargetDataParam(String repoSchemaNumber, String query, int topK, double similarity,
            SearchType searchType) {
        setRepoSchemaNumber(repoSchemaNumber);
        setQuery(query);
        setTopK(topK);
        setSimilarity(similarity);
        this.searchType = searchType;
    }

    public SearchType getSearchType() { return searchType; }
}
