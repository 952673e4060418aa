/*
 * Builds a repository of four chunks embedded with the same model the search uses, one of them
 * without a vector. Then checks search ranking, the top-K limit, the similarity cutoff and the
 * rejection of a missing query.
 */
package kd.ai.gai.core.rag.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.ai.gai.core.domain.dto.repo.GaiRepoSearchData;
import kd.ai.gai.core.domain.mservice.GaiRagSearchParams;
import kd.ai.gai.core.enuz.repo.RepoServiceCallType;
import kd.ai.gai.core.service.AiccService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.Test;

class RagServiceTest {

    @Test
    void cosineRankingTopKSimilarityAndAMissingQuery() {
        DynamicObject repo = new DynamicObject("gai_repo_info");
        repo.set("llm", "gai-embedding-base");
        SaveServiceHelper.save(new DynamicObject[]{repo});
        for (String text : new String[]{"red apples grow", "red apples and pears", "steel hammers", "no"}) {
            DynamicObject chunk = new DynamicObject("gai_repo_chunk");
            chunk.set("repo", repo.getPkValue());
            chunk.set("content", text);
            // The chunk no gets no vector, so it is never returned. That is why a top-K of nine
            // later yields only three hits.
            chunk.set("vector", text.equals("no") ? null : AiccService.embedSync("gai-embedding-base", text).toString());
            SaveServiceHelper.save(new DynamicObject[]{chunk});
        }
        // The query equals the first chunk, so that chunk ranks first by cosine, followed by the
        // chunk that also has red apples. A top-K of two cuts off the rest.
        GaiRagSearchParams params = JSON.parseObject("{\"repoIds\":[" + repo.getPkValue() + "],\"query\":\"red apples grow\",\"topK\":2}", GaiRagSearchParams.class);
        List<GaiRepoSearchData> hits = RagService.search(RepoServiceCallType.MSERVICE, params);
        assertEquals(List.of("red apples grow", "red apples and pears"), hits.stream().map(GaiRepoSearchData::getContent).toList());
        params.setTopK(9);
        assertEquals(3, RagService.search(RepoServiceCallType.MSERVICE, params).size());
        // A 0.999 threshold keeps only the identical text.
        params.setSimilarity(0.999);
        assertEquals(1, RagService.search(RepoServiceCallType.MSERVICE, params).size());
        params.setQuery(null);
        // A null query raises a business exception rather than returning an empty list.
        assertThrows(KDBizException.class, () -> RagService.search(RepoServiceCallType.MSERVICE, params));
    }
}
