/*
 * Holds a repo id and a map from each string key to a list of strings; each key appears at most
 * once, as a Map holds it once.
 */
package kd.ai.gai.core.domain.mservice;

import java.util.List;
import java.util.Map;

public class GaiRepoAddGroupDataParams {
    private long repoId;
    private Map<String,List<String>> groups;

    public long getRepoId() { return repoId; }
    public void setRepoId(long repoId) { this.repoId = repoId; }
    public Map<String,List<String>> getGroups() { return groups; }
    public void setGroups(Map<String,List<String>> groups) { this.groups = groups; }
}
