/*
 * Message from the LLM gateway, routed by HandlerFactory.callback to the call that is waiting for
 * it.
 */
package kd.ai.gai.core.engine.message.llmcallback;

import java.util.List;

/** One gateway callback: a chunk while status is "running", else the last one. */
public class LLMSplitMessage {
    /**
     * The task id given to AiccService.chat, and the key for finding the waiting call.
     */
    private long id;
    private String status;
    /**
     * Text pieces, joined in order with null pieces skipped.
     */
    private List<String> result;
    /**
     * Checked with AiccService.isOk; a failing code ends the call with this code and errMsg.
     */
    private String errCode;
    private String errMsg;
    /**
     * Pieces are passed on to a chunk listener only when this flag is set.
     */
    private boolean stream;
    private int streamSeqNO;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public List<String> getResult() { return result; }
    public void setResult(List<String> result) { this.result = result; }
    public String getErrCode() { return errCode; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
    public boolean isStream() { return stream; }
    public void setStream(boolean stream) { this.stream = stream; }
    public void setStreamSeqNO(int streamSeqNO) { this.streamSeqNO = streamSeqNO; }
}
