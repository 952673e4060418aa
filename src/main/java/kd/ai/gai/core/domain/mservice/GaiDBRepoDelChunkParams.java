/*
 * Request naming a repository and the chunk ids to delete from it.
 */
package kd.ai.gai.core.domain.mservice;

import java.util.List;

public class GaiDBRepoDelChunkParams {
    private long repoId;
    /**
     * The ids are boxed Longs, and the list may be null when not set.
     */
    private List<Long> chunkIds;

    public long getRepoId() { return repoId; }
    public void setRepoId(long repoId) { this.repoId = repoId; }
    public List<Long> getChunkIds() { return chunkIds; }
    public void setChunkIds(List<Long> chunkIds) { this.chunkIds = chunkIds; }
}
