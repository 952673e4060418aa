/*
 * Takes one embedding result for structured knowledge data and writes the vector through
 * KnowledgeDataService.setVector, keyed by the result id. Results claimed by
 * AiccService.completeEmbedding are skipped, and a failed result is only logged.
 */
package kd.ai.gai.core.engine.handler;

import kd.ai.gai.core.domain.llm.base.Result2User;
import kd.ai.gai.core.search.service.KnowledgeDataService;
import kd.ai.gai.core.service.AiccService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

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
        // When setVector returns false the vector is logged as dropped and nothing else is done.
        if (!KnowledgeDataService.setVector(r.getId(), r.getResult())) {
            logger.warn("structured embedding {}: row gone or changed since, vector dropped", r.getId());
        }
    }
}
