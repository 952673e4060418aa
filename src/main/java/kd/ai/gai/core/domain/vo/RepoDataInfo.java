/*
 * Immutable pair of a boxed repo id and a name.
 */
package kd.ai.gai.core.domain.vo;

public record RepoDataInfo(Long repoId, String name) {
    public Long getRepoId() { return repoId; }
    public String getName() { return name; }
}
