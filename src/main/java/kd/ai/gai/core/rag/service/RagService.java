/*
 * Runs a brute-force similarity search over stored repository chunks. For each requested repo it
 * embeds the query with that repo's model and scores every chunk of the repo by cosine similarity.
 * It keeps chunks at or above the threshold, then ranks the hits from all repos together and cuts
 * them to top K.
 */
package kd.ai.gai.core.rag.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.ai.gai.core.domain.dto.repo.GaiRepoSearchData;
import kd.ai.gai.core.domain.mservice.GaiRagSearchParams;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.enuz.repo.RepoServiceCallType;
import kd.ai.gai.core.service.AiccService;
import kd.ai.gai.core.service.RepoService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class RagService {

    public static List<GaiRepoSearchData> search(RepoServiceCallType callType, GaiRagSearchParams params) {
        callType.check(!params.getRepoIds().isEmpty() && StringUtils.isNotEmpty(params.getQuery()), "repoIds, query");
        List<GaiRepoSearchData> hits = new ArrayList<>();
        for (Long repoId : params.getRepoIds()) {
            // The query is embedded again for each repo because each repo names its own model in
            // its llm field, and vectors from different models cannot be compared.
            List<Double> query = AiccService.embedSync(RepoService.getRepo(callType, repoId).getString("llm"), params.getQuery());
            if (query == null) {
                throw new KDBizException(Errors.LLM_ERROR);
            }
            for (DynamicObject chunk : QueryServiceHelper.query("gai_repo_chunk", "*", new QFilter[]{new QFilter("repo", "=", repoId)})) {
                // A chunk with no stored vector scores -1, the lowest cosine value, so it passes
                // only when the threshold is -1 or below.
                double score = chunk.get("vector") == null ? -1 : cosine(query, JSON.parseArray(chunk.getString("vector"), Double.class));
                if (score >= params.getSimilarity()) {
                    hits.add(new GaiRepoSearchData(chunk.getLong("id"), repoId, chunk.getLong("file"), chunk.getString("content"), score));
                }
            }
        }
        hits.sort(Comparator.comparingDouble(GaiRepoSearchData::getScore).reversed());
        // A topK of zero or less falls back to 3; for example, 7 hits with topK 0 return the best
        // 3.
        return hits.subList(0, Math.min(hits.size(), params.getTopK() > 0 ? params.getTopK() : 3));
    }

    /**
     * Uses only the common prefix when the lengths differ, and returns 0 when either vector has
     * zero norm so it never divides by zero. For example, [1,0] and [1,1] give 1/sqrt(2) ≈ 0.707.
     */
    public static double cosine(List<Double> a, List<Double> b) {
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
            dot += a.get(i) * b.get(i);
            na += a.get(i) * a.get(i);
            nb += b.get(i) * b.get(i);
        }
        return na == 0 || nb == 0 ? 0 : dot / Math.sqrt(na * nb);
    }
}
