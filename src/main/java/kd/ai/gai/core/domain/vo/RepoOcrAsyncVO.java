package kd.ai.gai.core.domain.vo;

import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.enuz.repo.RepoChunkStrategy;

public class RepoOcrAsyncVO {
    private final Long repoId;
    private final LLM llm;
    private final RepoChunkStrategy chunkStrategy;

    public RepoOcrAsyncVO(Long repoId, LLM llm, RepoChunkStrategy chunkStrategy) {
        this.repoId = repoId;
        this.llm = llm;
        this.chunkStrategy = chunkStrategy;
    }

    public Long getRepoId() { return repoId; }
    public LLM getLlm() { return llm; }
    public RepoChunkStrategy getChunkStrategy() { return chunkStrategy; }
}
