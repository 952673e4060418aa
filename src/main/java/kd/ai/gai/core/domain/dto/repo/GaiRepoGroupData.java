/*
 * Immutable group summary with an id, a name and the ids of its chunks.
 */
package kd.ai.gai.core.domain.dto.repo;

import java.util.List;

public class GaiRepoGroupData {
    private final long groupId;
    private final String name;
    private final List<Long> chunkIds;

    public GaiRepoGroupData(long groupId, String name, List<Long> chunkIds) {
        this.groupId = groupId;
        this.name = name;
        this.chunkIds = chunkIds;
    }

    public long getGroupId() { return groupId; }
    public String getName() { return name; }
    /**
     * Returns the list passed to the constructor, not a copy, so changes to it show through.
     */
    public List<Long> getChunkIds() { return chunkIds; }
}
