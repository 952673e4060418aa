/*
 * Creation request with a name, a model identifier and a chunk strategy, all plain strings; it
 * repeats the first two of GaiRepoCreateDBParams but does not extend it.
 */
package kd.ai.gai.core.domain.mservice;

public class GaiRepoCreateParams {
    private String name;
    private String llm;
    private String chunkStrategy;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLlm() { return llm; }
    public void setLlm(String llm) { this.llm = llm; }
    public String getChunkStrategy() { return chunkStrategy; }
    public void setChunkStrategy(String chunkStrategy) { this.chunkStrategy = chunkStrategy; }
}
