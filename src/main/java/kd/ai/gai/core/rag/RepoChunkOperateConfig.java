/*
 * Carries the sentence length cap taken from an embedding rule's max size; SentenceSplitter cuts
 * longer sentences into pieces of that length.
 */
package kd.ai.gai.core.rag;

import kd.ai.gai.core.enuz.repo.RepoChunkEmbeddingRule;

public class RepoChunkOperateConfig {
    private final int maxSentenceLen;

    public RepoChunkOperateConfig(RepoChunkEmbeddingRule rule) {
        this.maxSentenceLen = rule.getMaxSize();
    }

    public int getMaxSentenceLen() { return maxSentenceLen; }
}
