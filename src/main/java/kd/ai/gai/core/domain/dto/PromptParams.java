/*
 * Request for running a prompt by number within a session. It carries the user input, a streaming
 * flag, variable values as string pairs, knowledge repo ids and a top-K count for knowledge use.
 */
package kd.ai.gai.core.domain.dto;

import java.util.List;
import java.util.Map;

public class PromptParams {
    private String sessionId;
    private String promptNumber;
    private String input;
    private boolean stream;
    private Map<String, String> varParams;
    /**
     * Boxed Long ids; the list stays null when not set.
     */
    private List<Long> repoIds;
    /**
     * Primitive int, so it defaults to 0 when not set; no default is applied here.
     */
    private int useKnowledgeTopK;

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getPromptNumber() { return promptNumber; }
    public void setPromptNumber(String promptNumber) { this.promptNumber = promptNumber; }
    public String getInput() { return input; }
    public void setInput(String input) { this.input = input; }
    public boolean isStream() { return stream; }
    public void setStream(boolean stream) { this.stream = stream; }
    public Map<String, String> getVarParams() { return varParams; }
    public void setVarParams(Map<String, String> varParams) { this.varParams = varParams; }
    public List<Long> getRepoIds() { return repoIds; }
    public void setRepoIds(List<Long> repoIds) { this.repoIds = repoIds; }
    public int getUseKnowledgeTopK() { return useKnowledgeTopK; }
    public void setUseKnowledgeTopK(int useKnowledgeTopK) { this.useKnowledgeTopK = useKnowledgeTopK; }
}
