/*
 * Immutable record of an error code, message, id and result text, with get-prefixed accessors.
 */
package kd.ai.gai.core.domain.llm.base;

public record Result2User(String errorCode, String message, String id, String result) {
    public String getErrorCode() { return errorCode; }
    public String getMessage() { return message; }
    public String getId() { return id; }
    public String getResult() { return result; }
}
