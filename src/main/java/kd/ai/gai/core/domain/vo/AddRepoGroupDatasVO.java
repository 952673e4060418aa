/*
 * Immutable result giving a long id per group key and an int chunk count.
 */
package kd.ai.gai.core.domain.vo;

import java.util.Map;

public record AddRepoGroupDatasVO(Map<String, Long> groupIds, int chunkCount) {
    public Map<String, Long> getGroupIds() { return groupIds; }
    public int getChunkCount() { return chunkCount; }
}
