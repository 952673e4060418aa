/*
 * Chat message kinds with fixed ids: user 1, assistant 2, process 3.
 */
package kd.ai.gai.core.enuz;

public enum ChatMessageTypeEnum {
    USER(1), ASSISTANT(2), PROCESS(3);

    private final long id;

    ChatMessageTypeEnum(long id) {
        this.id = id;
    }

    public long getId() { return id; }
}
