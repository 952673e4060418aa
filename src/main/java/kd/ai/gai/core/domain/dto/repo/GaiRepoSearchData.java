/*
 * Immutable search hit: the chunk id, the repo and file it came from, its text and its score.
 */
package kd.ai.gai.core.domain.dto.repo;

public class GaiRepoSearchData {
    private final long chunkId;
    private final long repoId;
    private final long fileId;
    private final String content;
    /**
     * The score is stored as given; this class neither checks its range nor orders hits by it.
     */
    private final double score;

    public GaiRepoSearchData(long chunkId, long repoId, long fileId, String content, double score) {
        this.chunkId = chunkId;
        this.repoId = repoId;
        this.fileId = fileId;
        this.content = content;
        this.score = score;
    }

    public long getChunkId() { return chunkId; }
    public long getRepoId() { return repoId; }
    public long getFileId() { return fileId; }
    public String getContent() { return content; }
    public double getScore() { return score; }
}
