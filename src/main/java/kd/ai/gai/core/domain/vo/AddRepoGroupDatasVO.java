package kd.ai.gai.core.domain.vo;

import java.util.Map;

public class AddRepoGroupDatasVO {
    private final Map<String, Long> groupIds;
    private final int chunkCount;

    public AddRepoGroupDatasVO(Map<String, Long> groupIds, int chunkCount) {
        this.groupIds = groupIds;
        this.chunkCount = chunkCount;
    }

    public Map<String, Long> getGroupIds() { return groupIds; }
    public int getChunkCount() { return chunkCount; }
}
