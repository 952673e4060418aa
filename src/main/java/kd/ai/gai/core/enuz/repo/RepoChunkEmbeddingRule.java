/*
 * Maximum chunk size for each pair of embedding model and chunk strategy, six rules in all. The
 * large model allows twice the base model's size at every strategy: 200 against 100, 600 against
 * 300, and 1000 against 500.
 */
package kd.ai.gai.core.enuz.repo;

import static kd.ai.gai.core.enuz.LLM.EMBEDDING_BASE;
import static kd.ai.gai.core.enuz.LLM.EMBEDDING_LARGE;
import static kd.ai.gai.core.enuz.repo.RepoChunkStrategy.*;

import java.util.Arrays;

import kd.ai.gai.core.enuz.LLM;

/** maxSize: 字符数 */
public enum RepoChunkEmbeddingRule {
    BASE_SMALL(EMBEDDING_BASE, SMALL, 100), BASE_MEDIUM(EMBEDDING_BASE, MEDIUM, 300), BASE_LARGE(EMBEDDING_BASE, LARGE, 500),
    ENHANCED_SMALL(EMBEDDING_LARGE, SMALL, 200), ENHANCED_MEDIUM(EMBEDDING_LARGE, MEDIUM, 600), ENHANCED_LARGE(EMBEDDING_LARGE, LARGE, 1000);

    private final LLM llm;
    private final RepoChunkStrategy strategy;
    private final int maxSize;

    RepoChunkEmbeddingRule(LLM llm, RepoChunkStrategy strategy, int maxSize) {
        this.llm = llm;
        this.strategy = strategy;
        this.maxSize = maxSize;
    }

    public int getMaxSize() { return maxSize; }

    /**
     * Returns the rule matching both by identity, e.g. EMBEDDING_LARGE with MEDIUM gives 600,
     * while a chat model or null has no rule and throws IllegalArgumentException.
     */
    public static RepoChunkEmbeddingRule parse(LLM llm, RepoChunkStrategy strategy) {
        return Arrays.stream(values()).filter(rule -> rule.llm == llm && rule.strategy == strategy).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no chunk rule for " + llm + " " + strategy));
    }
}
