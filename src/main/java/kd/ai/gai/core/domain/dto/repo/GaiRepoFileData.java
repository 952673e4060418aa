/*
 * Immutable summary of one file in a repository: its id, name, a status string and how many chunks
 * it has.
 */
package kd.ai.gai.core.domain.dto.repo;

public class GaiRepoFileData {
    private final long fileId;
    private final String name;
    private final String status;
    /**
     * The count is stored as given, not computed from any chunk list.
     */
    private final int chunkCount;

    public GaiRepoFileData(long fileId, String name, String status, int chunkCount) {
        this.fileId = fileId;
        this.name = name;
        this.status = status;
        this.chunkCount = chunkCount;
    }

    public long getFileId() { return fileId; }
    public String getName() { return name; }
    public String getStatus() { return status; }
    public int getChunkCount() { return chunkCount; }
}
