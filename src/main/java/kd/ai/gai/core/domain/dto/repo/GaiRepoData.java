/*
 * Immutable summary of a knowledge repository: its id, name, model, chunking strategy and type,
 * all set by the constructor.
 */
package kd.ai.gai.core.domain.dto.repo;

public class GaiRepoData {
    private final long repoId;
    private final String name;
    private final String llm;
    /**
     * Strategy and type are plain strings here, not the RepoChunkStrategy enum that RepoOcrAsyncVO
     * uses.
     */
    private final String chunkStrategy;
    private final String type;

    public GaiRepoData(long repoId, String name, String llm, String chunkStrategy, String type) {
        this.repoId = repoId;
        this.name = name;
        this.llm = llm;
        this.chunkStrategy = chunkStrategy;
        this.type = type;
    }

    public long getRepoId() { return repoId; }
    public String getName() { return name; }
    public String getLlm() { return llm; }
    public String getChunkStrategy() { return chunkStrategy; }
    public String getType() { return type; }
}
