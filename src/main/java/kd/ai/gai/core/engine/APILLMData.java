/*
 * One server-sent event for a chat call, built by HandlerFactory.sseData and sent as JSON. stream
 * tells whether result is a streamed piece or a whole answer, and end marks the last event of the
 * call. errCode starts at "0", the same code Errors.OK uses for success, unless a caller sets
 * another.
 */
package kd.ai.gai.core.engine;

public class APILLMData {
    private boolean stream;
    private String sessionId;
    private String taskId;
    private String result;
    private boolean end;
    private String errCode = "0";
    private String errMsg;

    public boolean isStream() { return stream; }
    public void setStream(boolean stream) { this.stream = stream; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public boolean isEnd() { return end; }
    public void setEnd(boolean end) { this.end = end; }
    public String getErrCode() { return errCode; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
}
