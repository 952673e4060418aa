/*
 * Carries what is needed to start an agent call: the chat session, the agent code, the input
 * string and callback information, plus a message-push flag. It is a mutable holder with getters
 * and setters and no checks of its own.
 */
package kd.ai.gai.pojo.agent;

import kd.ai.gai.core.domain.dto.CallBackInfo;

public class AgentStartParams {
    /**
     * 会话ID
     */
    private String chatSessionId ;
    /**
     * 智能体编码
     */
    private String agentId;
    /**
     * 调用agent的入参
     */
    private String input;
    /**
     * 回调信息
     */
    private CallBackInfo callBackInfo;

    /**
     * Starts as false, but because the type is boxed a caller can still set it to null through the
     * setter.
     */
    private Boolean needPushMsg = false;

    public String getChatSessionId() {
        return chatSessionId;
    }

    public void setChatSessionId(String chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public CallBackInfo getCallBackInfo() {
        return callBackInfo;
    }

    public void setCallBackInfo(CallBackInfo callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    public Boolean getNeedPushMsg() {
        return needPushMsg;
    }

    public void setNeedPushMsg(Boolean needPushMsg) {
        this.needPushMsg = needPushMsg;
    }
}
