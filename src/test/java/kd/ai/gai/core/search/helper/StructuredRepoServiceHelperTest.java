/*
 * Tests three parts of the structured-repository helper. Filter comparisons are checked against a
 * fixed row. The keyword score is the share of query words found in the text. Hybrid scores are
 * the mean of the vector and keyword scores, over the same documents as the vector search.
 */
package kd.ai.gai.core.search.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import kd.ai.gai.core.enuz.repo.SearchType;
import kd.ai.gai.core.search.index.param.structured.SearchTargetDataParam;
import kd.ai.gai.core.search.index.param.structured.SearchTargetDataResult;
import kd.ai.gai.mservice.GaiSKServiceImplTest;
import org.junit.jupiter.api.Test;

class StructuredRepoServiceHelperTest {

    /**
     * Matches one condition map (field, cp comparator, value) against a row with price 25 and name
     * steel hammer.
     */
    private static boolean match(String field, String cp, Object value) {
        Map<String, Object> row = Map.of("price", 25, "name", "steel hammer");
        return StructuredRepoServiceHelper.match(Map.of("field", field, "cp", cp, "value", value), row);
    }

    @Test
    void fieldFilters() {
        // The string 25.0 equals the integer 25, so numbers are compared by value rather than as
        // text.
        assertTrue(match("price", "=", "25.0"));
        assertTrue(match("price", ">", 9));
        assertFalse(match("price", "<=", 9));
        // != compares the whole value, so it is true even though name contains hammer.
        assertTrue(match("name", "!=", "hammer"));
        assertTrue(match("name", "like", "hammer"));
        assertTrue(match("price", "in", List.of(1, 25)));
        // A field missing from the row fails = but passes !=.
        assertFalse(match("colour", "=", "red"));
        assertTrue(match("colour", "!=", "red"));
    }

    @Test
    void keywordScoreIsShareOfQueryWordsHeld() {
        // Case and punctuation are ignored. Both query words occur, giving 1.0, while wool hat has
        // one word of two, giving 0.5.
        assertEquals(1.0, StructuredRepoServiceHelper.keywordScore("Wool, scarf", "warm wool scarf"));
        assertEquals(0.5, StructuredRepoServiceHelper.keywordScore("wool hat", "warm wool scarf"));
        assertEquals(0.0, StructuredRepoServiceHelper.keywordScore("tea", "warm wool scarf"));
    }

    @Test
    void hybridAveragesVectorAndKeywordScores() throws Exception {
        GaiSKServiceImplTest.products("skt_hybrid");
        SearchTargetDataParam p = new SearchTargetDataParam("skt_hybrid", "green tea", 3, 0, SearchType.KEYWORD);
        Map<String, Double> v = scores(StructuredRepoServiceHelper.vectorSearch(p));
        Map<String, Double> k = scores(StructuredRepoServiceHelper.keywordSearch(p));
        List<SearchTargetDataResult> h = StructuredRepoServiceHelper.hybridSearch(p);
        for (SearchTargetDataResult r : h) {
            // A document absent from one list counts 0 for that score before the two are averaged.
            assertEquals((v.getOrDefault(r.getId(), 0.0) + k.getOrDefault(r.getId(), 0.0)) / 2, r.getScore(), 1e-9);
        }
        assertEquals(v.keySet(), scores(h).keySet());
    }

    /**
     * Maps each result id to its score; a repeated id keeps the last score.
     */
    private static Map<String, Double> scores(List<SearchTargetDataResult> list) {
        Map<String, Double> m = new HashMap<>();
        list.forEach(r -> m.put(r.getId(), r.getScore()));
        return m;
    }
}
