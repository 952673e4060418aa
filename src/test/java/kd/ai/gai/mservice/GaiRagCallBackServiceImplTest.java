/*
 * Checks how the OCR notify callback turns page text into stored chunks for a file in a
 * repository. A repo with an embedding model and chunk strategy is saved first, then a file row
 * pointing at it. The callback, keyed by the file id, receives three pages of text. The stored
 * chunks are then read back in id order to compare their content, start page and completeness. A
 * last check reads a different model and strategy pair's maximum size from RepoChunkEmbeddingRule.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.enuz.repo.RepoChunkEmbeddingRule;
import kd.ai.gai.core.enuz.repo.RepoChunkStrategy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.Test;

class GaiRagCallBackServiceImplTest {

    @Test
    void sentencesMergeIntoChunksOfTheRuleSizeAcrossPages() {
        // The repo is saved before the file so the file can point at the repo's primary key; the
        // callback later finds the file through bizTaskId.
        DynamicObject repo = new DynamicObject("gai_repo_info"), file = new DynamicObject("gai_repo_file");
        repo.set("llm", "gai-embedding-base");
        repo.set("chunkstrategy", "SMALL");
        SaveServiceHelper.save(new DynamicObject[]{repo});
        file.set("repo", repo.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{file});
        // "Beta runs over" continues on page 2, and the run of 120 x characters has no sentence
        // end until the "!" after it.
        String pages = "[{\"pageNum\":1,\"pageDocument\":\"Alpha is first.\\nBeta runs over\"},{\"pageNum\":2,\"pageDocument\":\" the page. "
                + "x".repeat(120) + "!\"},{\"pageNum\":3,\"pageDocument\":\"Gamma ends it? \"}]";
        new GaiRagCallBackServiceImpl().ragOcrRagNotify("{\"bizTaskId\":" + file.getPkValue() + ",\"pdfContents\":" + pages + "}");
        List<DynamicObject> chunks = QueryServiceHelper.query("gai_repo_chunk", "*", new QFilter[]{new QFilter("file", "=", file.getPkValue())}, "id asc");
        // Worked trace: the two sentences from pages 1 and 2 join into one chunk that starts on
        // page 1. The 121 characters "x…x!" exceed the 100-character size these asserts imply for
        // SMALL with gai-embedding-base, so the run is cut after 100 x and that chunk is marked
        // incomplete. The remaining 20 x and "!" merge with page 3's "Gamma ends it? " into 36
        // characters, counted from page 2.
        assertEquals(List.of("Alpha is first.\nBeta runs over the page. ", "x".repeat(100), "x".repeat(20) + "!Gamma ends it? "),
                chunks.stream().map(c -> c.getString("content")).toList());
        assertEquals(List.of(1, 2, 2), chunks.stream().map(c -> c.getInt("page")).toList());
        assertEquals(List.of(true, false, true), chunks.stream().map(c -> c.getBoolean("complete")).toList());
        assertEquals(600, RepoChunkEmbeddingRule.parse(LLM.EMBEDDING_LARGE, RepoChunkStrategy.MEDIUM).getMaxSize());
    }
}
