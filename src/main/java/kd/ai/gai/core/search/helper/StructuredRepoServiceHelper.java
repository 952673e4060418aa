/*
 * Searches the rows of a structured knowledge schema stored in gai_kno_data. search filters every
 * row of a schema by field conditions and returns the matches with their data id. The three ranked
 * searches share rank. It scores each row by vector cosine, keyword overlap, or the average of the
 * two, keeps rows scoring above zero and at or above the threshold, and returns the best top K.
 * Row values and searchable text come from KnowledgeDataService.
 */
package kd.ai.gai.core.search.helper;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.Collectors;

import kd.ai.gai.core.search.dto.RepoSchemaDTO;
import kd.ai.gai.core.search.index.param.structured.SearchStructuredDataParam;
import kd.ai.gai.core.search.index.param.structured.SearchTargetDataParam;
import kd.ai.gai.core.search.index.param.structured.SearchTargetDataResult;
import kd.ai.gai.core.search.index.param.structured.StructuredRowData;
import kd.ai.gai.core.search.service.KnowledgeDataService;
import kd.ai.gai.core.rag.service.RagService;
import kd.ai.gai.core.service.AiccService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class StructuredRepoServiceHelper {

    public static StructuredRowData search(SearchStructuredDataParam p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : rows(p.getRepoSchemaId())) {
            Map<String, Object> values = KnowledgeDataService.rowValues(row);
            // A null condition list matches every row. An empty list also matches every row,
            // because allMatch over nothing is true.
            if (p.getConditions() == null || p.getConditions().stream().allMatch(c -> match(c, values))) {
                Map<String, Object> r = new LinkedHashMap<>();
                // The data id is put first in the map. A value field also named id would replace
                // its value while keeping that first position.
                r.put("id", row.getString("dataid"));
                r.putAll(values);
                out.add(r);
            }
        }
        return new StructuredRowData(out);
    }

    public static List<SearchTargetDataResult> vectorSearch(SearchTargetDataParam p) { return rank(p, true, false); }
    public static List<SearchTargetDataResult> keywordSearch(SearchTargetDataParam p) { return rank(p, false, true); }

    public static List<SearchTargetDataResult> hybridSearch(SearchTargetDataParam p) { return rank(p, true, true); }

    private static List<SearchTargetDataResult> rank(SearchTargetDataParam p, boolean vector, boolean keyword) {
        RepoSchemaDTO schema = KnowledgeRepoServiceHelper.getRepoService().getSchemaOrThrow(p.getRepoSchemaNumber());
        // A blank query is rejected before any embedding call is made.
        if (StringUtils.isBlank(p.getQuery())) {
            throw new KDBizException("empty query");
        }
        // The query is embedded only in vector modes, with the schema's own model, so query and
        // row vectors come from the same model.
        List<Double> q = vector ? AiccService.embedSync(schema.getVectorModel(), p.getQuery()) : null;
        if (vector && q == null) {
            throw new KDBizException("query embedding failed");
        }
        List<SearchTargetDataResult> out = new ArrayList<>();
        for (DynamicObject row : rows(schema.getSchemaId())) {
            Map<String, Object> values = KnowledgeDataService.rowValues(row);
            double s = vector ? cosine(q, row.getString("vector")) : 0;
            if (keyword) {
                s += keywordScore(p.getQuery(), KnowledgeDataService.rowText(schema.getFields(), values));
            }
            // Hybrid mode averages the two scores. For example, cosine 0.8 and 2 of 4 words
            // matched gives (0.8 + 0.5) / 2 = 0.65.
            s = vector && keyword ? s / 2 : s;
            // Rows scoring zero are always dropped, even when the threshold is zero or negative.
            if (s > 0 && s >= p.getSimilarity()) {
                out.add(new SearchTargetDataResult(row.getString("dataid"), s, values));
            }
        }
        out.sort(Comparator.comparingDouble(SearchTargetDataResult::getScore).reversed());
        // A topK of zero or less falls back to 5, and the slice is copied into a new list.
        return new ArrayList<>(out.subList(0, Math.min(p.getTopK() > 0 ? p.getTopK() : 5, out.size())));
    }

    private static List<DynamicObject> rows(long schemaId) {
        return QueryServiceHelper.query("gai_kno_data", "*", new QFilter[]{new QFilter("schema", "=", schemaId)});
    }

    /**
     * Checks one {field, cp, value} condition against a row. When either side is null only = and
     * != can succeed: = holds when both are null, != when exactly one is, and every other operator
     * is false.
     */
    static boolean match(Map<String, Object> c, Map<String, Object> values) {
        Object a = values.get(String.valueOf(c.get("field"))), b = c.get("value");
        String cp = String.valueOf(c.get("cp"));
        if (a == null || b == null) {
            return "!=".equals(cp) ? a != b : "=".equals(cp) && a == b;
        }
        return switch (cp) {
            // in needs a collection value and matches when any non-null element compares equal,
            // using the same numeric-or-text comparison.
            case "in" -> b instanceof Collection && ((Collection<?>) b).stream().anyMatch(x -> x != null && compare(a, x) == 0);
            // like is a plain, case-sensitive substring test on the string forms.
            case "like" -> String.valueOf(a).contains(String.valueOf(b));
            case "=" -> compare(a, b) == 0;
            case "!=" -> compare(a, b) != 0;
            case ">" -> compare(a, b) > 0;
            case ">=" -> compare(a, b) >= 0;
            case "<" -> compare(a, b) < 0;
            case "<=" -> compare(a, b) <= 0;
            default -> throw new KDBizException("unknown condition: " + cp);
        };
    }

    /**
     * Compares as numbers when both sides parse as decimals, so "10" equals "10.0" and "9" < "10".
     * Otherwise it falls back to string order, where "9" > "10".
     */
    private static int compare(Object a, Object b) {
        try {
            return new BigDecimal(String.valueOf(a)).compareTo(new BigDecimal(String.valueOf(b)));
        } catch (NumberFormatException e) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    /**
     * Returns the fraction of distinct lowercased query words found as substrings of the
     * lowercased text. Words are split on whitespace, ASCII punctuation and common full-width
     * marks. For example, query "Price, tax" against text "tax rate" gives 1 of 2 = 0.5.
     */
    static double keywordScore(String query, String text) {
        Set<String> words = Arrays.stream(query.toLowerCase().split("[\\s\\p{Punct}，。、；：？！]+"))
                .filter(w -> !w.isEmpty()).collect(Collectors.toSet());
        String t = text.toLowerCase();
        return words.isEmpty() ? 0 : (double) words.stream().filter(t::contains).count() / words.size();
    }

    private static double cosine(List<Double> q, String vectorJson) {
        List<Double> v = vectorJson == null ? null : JSON.parseArray(vectorJson, Double.class);
        // A missing vector, or one whose length differs from the query's, scores 0.
        return v == null || v.size() != q.size() ? 0 : RagService.cosine(q, v);
    }
}
