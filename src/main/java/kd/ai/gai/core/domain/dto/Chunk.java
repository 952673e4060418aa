/*
 * Immutable piece of a repository file's text, located by repo, file, page and order; only the id
 * can be set after creation.
 */
package kd.ai.gai.core.domain.dto;

/** id 为 0 表示尚未入库 */
public class Chunk {
    private long id;
    private final long repoId;
    private final long fileId;
    private final int page;
    private final int order;
    private final String chunk;
    /**
     * The constructor takes this flag as given; nothing here derives it from the text.
     */
    private final boolean chunkComplete;

    public Chunk(long repoId, long fileId, int page, int order, String chunk, boolean chunkComplete) {
        this.repoId = repoId;
        this.fileId = fileId;
        this.page = page;
        this.order = order;
        this.chunk = chunk;
        this.chunkComplete = chunkComplete;
    }

    public long getId() { return id; }
    /**
     * This is the only setter; every other field is fixed by the constructor.
     */
    public void setId(long id) { this.id = id; }
    public long getRepoId() { return repoId; }
    public long getFileId() { return fileId; }
    public int getPage() { return page; }
    public int getOrder() { return order; }
    public String getChunk() { return chunk; }
    public boolean isChunkComplete() { return chunkComplete; }
}
