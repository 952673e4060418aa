/*
 * Takes one embedding result for a stored file chunk, saves the vector on the chunk row and
 * updates the status of the chunk's file. Results that AiccService.completeEmbedding reports as
 * handled stop there. The method is synchronized on the class, so callbacks run one at a time and
 * cannot interleave their reads and saves of one file's chunks.
 */
package kd.ai.gai.core.engine.handler;

import kd.ai.gai.core.domain.llm.base.Result2User;
import kd.ai.gai.core.service.AiccService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class EmbeddingHandler {
    private static final Log logger = LogFactory.getLog(EmbeddingHandler.class);

    public static synchronized void callback(Result2User r) {
        if (AiccService.completeEmbedding(r)) {
            return;
        }
        DynamicObject chunk = BusinessDataServiceHelper.loadSingle(Long.parseLong(r.getId()), "gai_repo_chunk");
        boolean ok = AiccService.isOk(r.getErrorCode());
        // A missing chunk or a failed result is only logged, and the chunk keeps no vector.
        if (chunk == null || !ok) {
            logger.warn("【知识库-向量化】chunk:{} 未保存向量 {} {}", r.getId(), r.getErrorCode(), r.getMessage());
        } else {
            chunk.set("vector", r.getResult());
            SaveServiceHelper.save(new DynamicObject[]{chunk});
        }
        DynamicObject file = chunk == null ? null : BusinessDataServiceHelper.loadSingle(chunk.getLong("file"), "gai_repo_file");
        // A file already marked failed keeps that status. Otherwise a failed result sets "failed",
        // and a success sets "done" once every chunk of the file has a vector, e.g. 3 of 3, or
        // "embedding" at 2 of 3.
        if (file != null && !"failed".equals(file.getString("status"))) {
            QFilter[] filters = {new QFilter("file", "=", file.getPkValue())};
            boolean all = QueryServiceHelper.query("gai_repo_chunk", "vector", filters).stream().allMatch(c -> c.get("vector") != null);
            file.set("status", !ok ? "failed" : all ? "done" : "embedding");
            SaveServiceHelper.save(new DynamicObject[]{file});
        }
    }
}
