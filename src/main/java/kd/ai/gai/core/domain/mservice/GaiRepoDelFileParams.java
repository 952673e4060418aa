/*
 * Request naming a repository and a list of file ids, boxed as Long, to delete from it.
 */
package kd.ai.gai.core.domain.mservice;

import java.util.List;

public class GaiRepoDelFileParams {
    private long repoId;
    private List<Long> fileIds;

    public long getRepoId() { return repoId; }
    public void setRepoId(long repoId) { this.repoId = repoId; }
    public List<Long> getFileIds() { return fileIds; }
    public void setFileIds(List<Long> fileIds) { this.fileIds = fileIds; }
}
