package kd.ai.gai.core.domain.llm.base;

public class Result2User {
    private final String errorCode;
    private final String message;
    private final String id;
    private final String result;

    public Result2User(String errorCode, String message, String id, String result) {
        this.errorCode = errorCode;
        this.message = message;
        this.id = id;
        this.result = result;
    }

    public String getErrorCode() { return errorCode; }
    public String getMessage() { return message; }
    public String getId() { return id; }
    public String getResult() { return result; }
}
