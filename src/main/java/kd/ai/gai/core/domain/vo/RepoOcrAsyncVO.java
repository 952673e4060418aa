/*
 * Immutable record bundling a repo id with its model and chunk strategy, held as enum values
 * rather than strings.
 */
package kd.ai.gai.core.domain.vo;

import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.enuz.repo.RepoChunkStrategy;

public record RepoOcrAsyncVO(Long repoId, LLM llm, RepoChunkStrategy chunkStrategy) {
    public Long getRepoId() { return repoId; }
    public LLM getLlm() { return llm; }
    public RepoChunkStrategy getChunkStrategy() { return chunkStrategy; }
}
