/*
 * Holds only a task id, kept as a string.
 */
package kd.ai.gai.core.domain.dto.refrence;

public class QueryRefrenceParam {
    private String taskId;

    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
}
