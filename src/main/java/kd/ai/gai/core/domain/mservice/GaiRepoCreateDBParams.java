/*
 * Creation request carrying only a name and a model identifier, without the chunk strategy that
 * GaiRepoCreateParams adds.
 */
package kd.ai.gai.core.domain.mservice;

public class GaiRepoCreateDBParams {
    private String name;
    private String llm;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLlm() { return llm; }
    public void setLlm(String llm) { this.llm = llm; }
}
