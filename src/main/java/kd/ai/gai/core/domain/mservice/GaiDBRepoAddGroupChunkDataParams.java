/*
 * Request to add chunk texts to one group of a repository: the repo id, the group id and the chunk
 * strings.
 */
package kd.ai.gai.core.domain.mservice;

import java.util.List;

public class GaiDBRepoAddGroupChunkDataParams {
    private long repoId;
    private long groupId;
    /**
     * One raw string per chunk; nothing here splits or checks them.
     */
    private List<String> chunks;

    public long getRepoId() { return repoId; }
    public void setRepoId(long repoId) { this.repoId = repoId; }
    public long getGroupId() { return groupId; }
    public void setGroupId(long groupId) { this.groupId = groupId; }
    public List<String> getChunks() { return chunks; }
    public void setChunks(List<String> chunks) { this.chunks = chunks; }
}
