/*
 * Uniform result of a service call. A success is the default, with status true, error code "0" and
 * the given data. fail sets status false, the error code FAILED and a message, and leaves data
 * null. Callers such as GaiLLMTransferService may overwrite the code afterwards.
 */
package kd.ai.gai.core.trace.entity;

public class BaseResult {
    public static final String FAILED = "1";

    private Boolean status = Boolean.TRUE;
    private String errCode = "0";
    private String errMsg;
    private Object data;

    public BaseResult() {
    }

    public BaseResult(Object data) {
        this.data = data;
    }

    public static BaseResult fail(String message) {
        BaseResult result = new BaseResult();
        result.setStatus(Boolean.FALSE);
        result.setErrCode(FAILED);
        result.setErrMsg(message);
        return result;
    }

    public Boolean getStatus() { return status; }
    public void setStatus(Boolean status) { this.status = status; }
    public String getErrCode() { return errCode; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
