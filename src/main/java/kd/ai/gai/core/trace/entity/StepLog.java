/*
 * Bean for one traced step of a chat session. It holds the step's name and type, its input and
 * output text, its status, cost and start time, and the chat session id and numeric session key.
 * MonitorServiceHelper saves each property to the column with the same name in lower case. When it
 * reads the logs back, it refills these fields from those columns and then serializes them with
 * snake_case keys, e.g. startTime as start_time.
 */
package kd.ai.gai.core.trace.entity;

import java.util.Date;

/** JSON 键为 snake_case */
public class StepLog {

    private String chatSessionId;
    private long sessionId;
    private String stepName;
    private String stepType;
    private String input;
    private String output;
    private String status;
    private long cost;
    private Date startTime;

    public String getChatSessionId() { return chatSessionId; }
    public void setChatSessionId(String chatSessionId) { this.chatSessionId = chatSessionId; }
    public long getSessionId() { return sessionId; }
    public void setSessionId(long sessionId) { this.sessionId = sessionId; }
    public String getStepName() { return stepName; }
    public void setStepName(String stepName) { this.stepName = stepName; }
    public String getStepType() { return stepType; }
    public void setStepType(String stepType) { this.stepType = stepType; }
    public String getInput() { return input; }
    public void setInput(String input) { this.input = input; }
    public String getOutput() { return output; }
    public void setOutput(String output) { this.output = output; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public long getCost() { return cost; }
    public void setCost(long cost) { this.cost = cost; }
    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
}
