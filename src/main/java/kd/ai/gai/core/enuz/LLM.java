/*
 * Catalogue of gateway models. Each has a number used as its id string, a display name, a type of
 * chat or embedding, and an active flag. RagHelper offers only the active embedding models for
 * repositories, which are EMBEDDING_BASE and EMBEDDING_LARGE.
 */
package kd.ai.gai.core.enuz;

import java.util.Arrays;

public enum LLM {
    CHAT_LITE("gai-chat-lite", "对话模型-轻量版", ModelType.LLM, true),
    CHAT_PRO("gai-chat-pro", "对话模型-专业版", ModelType.LLM, true),
    CHAT_V1("gai-chat-v1", "对话模型-旧版", ModelType.LLM, false),
    EMBEDDING_BASE("gai-embedding-base", "向量模型-基础版", ModelType.EMBEDDING, true),
    EMBEDDING_LARGE("gai-embedding-large", "向量模型-增强版", ModelType.EMBEDDING, true);

    public enum ModelType {
        LLM, EMBEDDING
    }

    private final String number;
    private final String name;
    private final ModelType modelType;
    private final boolean active;

    LLM(String number, String name, ModelType modelType, boolean active) {
        this.number = number;
        this.name = name;
        this.modelType = modelType;
        this.active = active;
    }

    public String getNumber() { return number; }
    public String getName() { return name; }
    public ModelType getModelType() { return modelType; }
    public boolean isActive() { return active; }
    /**
     * Exact, case-sensitive scan on number, e.g. "gai-chat-pro" gives CHAT_PRO, while an unknown
     * or null number gives null.
     */
    public static LLM getByNumber(String number) {
        return Arrays.stream(values()).filter(llm -> llm.number.equals(number)).findFirst().orElse(null);
    }
}
