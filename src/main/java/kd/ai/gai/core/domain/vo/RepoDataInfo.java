package kd.ai.gai.core.domain.vo;

public class RepoDataInfo {
    private final Long repoId;
    private final String name;

    public RepoDataInfo(Long repoId, String name) {
        this.repoId = repoId;
        this.name = name;
    }

    public Long getRepoId() { return repoId; }
    public String getName() { return name; }
}
