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

/**
 * 知识库的外部任务：文件交文档解析服务（回调 ragOcrRagNotify），切片交模型网关向量化（回调 embeddingNotify）
 */
public class RepoDispatchService {

    public static void addParseTask(long fileId, String url) {
        DocParser.parse(fileId, url);
    }

    /** 文件切片完成：记下切片数并送去向量化，没有切片的文件记为 failed */
    public static void addEmbeddingTask(Long repoId, LLM llm, Long fileId) {
        DynamicObject file = BusinessDataServiceHelper.loadSingle(fileId, "gai_repo_file");
        QFilter[] filters = {new QFilter("repo", "=", repoId), new QFilter("file", "=", fileId)};
        List<DynamicObject> chunks = QueryServiceHelper.query("gai_repo_chunk", "id,content", filters);
        file.set("chunkcount", chunks.size());
        file.set("status", chunks.isEmpty() ? "failed" : "embedding");
        SaveServiceHelper.save(new DynamicObject[]{file});
        embed(llm.getNumber(), chunks);
    }

    public static void embed(String llmNumber, List<DynamicObject> chunks) {
        if (!chunks.isEmpty()) {
            AiccService.embedding(chunks.stream().map(c -> String.valueOf(c.getPkValue())).toList(), llmNumber,
                    chunks.stream().map(c -> c.getString("content")).toList(), false);
        }
    }
}
