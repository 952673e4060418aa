/*
 * Kinds of result action, named exactly as the constants are written.
 */
package kd.ai.gai.core.enuz;

public enum ResultActionType {
    waiting, think_chat, chat, streamDone, waitingDone, changeConfig
}
