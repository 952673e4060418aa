/*
 * Request for one LLM call, read by HandlerFactory.run and built by callers such as ProcessHelper.
 */
package kd.ai.gai.core.engine.message;

import java.util.List;
import java.util.Map;

/** promptId 0: no prompt; llm and systemContent are used. */
public class APILLMMessage {
    /**
     * Values for ${name} placeholders in the prompt text; names without a value stay as written.
     */
    private Map<String, String> paramMap;
    /**
     * A non-zero id loads a prompt whose own llm replaces the llm field.
     */
    private long promptId;
    private String userInput;
    /**
     * Streaming lets chunks go to the SSE iterator or the caller's consumer as they arrive.
     */
    private boolean stream;
    /**
     * Null or empty skips the knowledge search; otherwise hits are put at the start of the user
     * turn.
     */
    private List<Long> repoIdList;
    /**
     * Passed as topK to the knowledge search.
     */
    private int useKnowledgeTopK;
    private String llm;
    /**
     * Sent as a system message whenever it is non-empty, with or without a prompt.
     */
    private String systemContent;

    public Map<String, String> getParamMap() { return paramMap; }
    public void setParamMap(Map<String, String> paramMap) { this.paramMap = paramMap; }
    public long getPromptId() { return promptId; }
    public void setPromptId(long promptId) { this.promptId = promptId; }
    public String getUserInput() { return userInput; }
    public void setUserInput(String userInput) { this.userInput = userInput; }
    public boolean isStream() { return stream; }
    public void setStream(boolean stream) { this.stream = stream; }
    public List<Long> getRepoIdList() { return repoIdList; }
    public void setRepoIdList(List<Long> repoIdList) { this.repoIdList = repoIdList; }
    public int getUseKnowledgeTopK() { return useKnowledgeTopK; }
    public void setUseKnowledgeTopK(int useKnowledgeTopK) { this.useKnowledgeTopK = useKnowledgeTopK; }
    public String getLlm() { return llm; }
    public void setLlm(String llm) { this.llm = llm; }
    public String getSystemContent() { return systemContent; }
    public void setSystemContent(String systemContent) { this.systemContent = systemContent; }
}
