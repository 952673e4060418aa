/*
 * Entity ids for agents, chat sessions, chat messages and runs, each returned by getId.
 */
package kd.ai.gai.core.enuz.agent;

public enum GaiFormIdEnum {
    GAI_AGENT("gai_agent"),
    GAI_CHAT_SESSION("gai_chat_session"),
    GAI_CHAT_MESSAGE("gai_chat_message"),
    GAI_RUN("gai_run");

    private final String id;

    GaiFormIdEnum(String id) {
        this.id = id;
    }

    public String getId() { return id; }
}
