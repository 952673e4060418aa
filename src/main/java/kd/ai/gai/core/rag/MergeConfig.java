/*
 * Immutable settings for AbstractSplitter.merge: the repo and file ids copied into every chunk,
 * the order number for the first chunk, and the length limit that starts a new chunk.
 */
package kd.ai.gai.core.rag;

public class MergeConfig {
    private final Long repoId;
    private final Long fileId;
    private final int startChunkOrder;
    private final int maxChunkLen;

    public MergeConfig(Long repoId, Long fileId, int startChunkOrder, int maxChunkLen) {
        this.repoId = repoId;
        this.fileId = fileId;
        this.startChunkOrder = startChunkOrder;
        this.maxChunkLen = maxChunkLen;
    }

    public Long getRepoId() { return repoId; }
    public Long getFileId() { return fileId; }
    public int getStartChunkOrder() { return startChunkOrder; }
    public int getMaxChunkLen() { return maxChunkLen; }
}
