/*
 * Loads repository rows from gai_repo_info, checking that they exist through the caller's call
 * type. It also builds the OCR async view of a file's repository with its model and chunk
 * strategy.
 */
package kd.ai.gai.core.service;

import kd.ai.gai.core.domain.vo.RepoOcrAsyncVO;
import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.enuz.repo.RepoChunkStrategy;
import kd.ai.gai.core.enuz.repo.RepoServiceCallType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RepoService {

    public static DynamicObject getRepo(RepoServiceCallType callType, long repoId) {
        DynamicObject repo = BusinessDataServiceHelper.loadSingle(repoId, "gai_repo_info");
        // The check gets the existence condition and a label naming the repo id.
        callType.check(repo != null, "repoId " + repoId);
        return repo;
    }

    public static RepoOcrAsyncVO getRepoInfoByFileId(Long fileId) {
        DynamicObject file = BusinessDataServiceHelper.loadSingle(fileId, "gai_repo_file");
        DynamicObject repo = getRepo(RepoServiceCallType.MSERVICE, file.getLong("repo"));
        // chunkstrategy must hold the name of a RepoChunkStrategy constant, or valueOf throws.
        return new RepoOcrAsyncVO(file.getLong("repo"), LLM.getByNumber(repo.getString("llm")), RepoChunkStrategy.valueOf(repo.getString("chunkstrategy")));
    }
}
