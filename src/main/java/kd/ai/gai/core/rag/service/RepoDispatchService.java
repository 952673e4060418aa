/*
 * Starts the two ingestion stages for a file. One hands the file's URL to DocParser for parsing.
 * The other reads the file's stored chunks, records the chunk count and status on the file, and
 * sends the chunks off for embedding.
 */
package kd.ai.gai.core.rag.service;

import java.util.List;

import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.service.AiccService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import standin.DocParser;

/** 回调：文档解析 ragOcrRagNotify，向量化 embeddingNotify */
public class RepoDispatchService {

    public static void addParseTask(long fileId, String url) {
        DocParser.parse(fileId, url);
    }

    public static void addEmbeddingTask(Long repoId, LLM llm, Long fileId) {
        DynamicObject file = BusinessDataServiceHelper.loadSingle(fileId, "gai_repo_file");
        QFilter[] filters = {new QFilter("repo", "=", repoId), new QFilter("file", "=", fileId)};
        List<DynamicObject> chunks = QueryServiceHelper.query("gai_repo_chunk", "id,content", filters);
        // The count and status are saved before embedding is requested. With no chunks the file is
        // marked failed and embed sends nothing.
        file.set("chunkcount", chunks.size());
        file.set("status", chunks.isEmpty() ? "failed" : "embedding");
        SaveServiceHelper.save(new DynamicObject[]{file});
        embed(llm.getNumber(), chunks);
    }

    public static void embed(String llmNumber, List<DynamicObject> chunks) {
        if (!chunks.isEmpty()) {
            // Both lists are built from the same chunk list, so index i of the id list and of the
            // content list refer to the same chunk. Ids are sent as strings.
            AiccService.embedding(chunks.stream().map(c -> String.valueOf(c.getPkValue())).toList(), llmNumber,
                    chunks.stream().map(c -> c.getString("content")).toList(), false);
        }
    }
}
