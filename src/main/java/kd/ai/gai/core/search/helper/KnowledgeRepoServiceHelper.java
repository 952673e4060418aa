/*
 * Holds one shared instance each of the repo and data services, created when the class loads.
 * Callers such as StructuredRepoServiceHelper reuse them rather than building their own.
 */
package kd.ai.gai.core.search.helper;

import kd.ai.gai.core.search.service.KnowledgeDataService;
import kd.ai.gai.core.search.service.KnowledgeRepoService;

public class KnowledgeRepoServiceHelper {

    private static final KnowledgeRepoService REPO_SERVICE = new KnowledgeRepoService();
    private static final KnowledgeDataService DATA_SERVICE = new KnowledgeDataService();

    public static KnowledgeRepoService getRepoService() { return REPO_SERVICE; }
    public static KnowledgeDataService getDataService() { return DATA_SERVICE; }
}
