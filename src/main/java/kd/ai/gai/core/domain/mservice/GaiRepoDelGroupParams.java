/*
 * Request naming a repository and a list of group ids, boxed as Long, to delete from it.
 */
package kd.ai.gai.core.domain.mservice;

import java.util.List;

public class GaiRepoDelGroupParams {
    private long repoId;
    private List<Long> groupIds;

    public long getRepoId() { return repoId; }
    public void setRepoId(long repoId) { this.repoId = repoId; }
    public List<Long> getGroupIds() { return groupIds; }
    public void setGroupIds(List<Long> groupIds) { this.groupIds = groupIds; }
}
