package kd.ai.gai.core.engine.handler;

import kd.ai.gai.core.domain.llm.base.Result2User;
import kd.ai.gai.core.service.AiccService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class StructuredEmbeddingHandler {

    private static final Log logger = LogFactory.getLog(StructuredEmbeddingHandler.class);

    public static void callback(Result2User r) {
        if (AiccService.completeEmbedding(r)) {
            return;
        }
        if (!AiccService.isOk(r.getErrorCode())) {
            logger.error("structured embedding {} failed: {} {}", r.getId(), r.getErrorCode(), r.getMessage());
            return;
        }
        DynamicObject row = BusinessDataServiceHelper.loadSingle(Long.parseLong(r.getId()), "gai_kno_data");
        if (row == null) {
            logger.warn("structured embedding {}: row gone, vector dropped", r.getId());
            return;
        }
        row.set("vector", r.getResult());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
