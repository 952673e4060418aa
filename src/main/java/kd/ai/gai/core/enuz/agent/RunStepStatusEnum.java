/*
 * Statuses of a run step, each stored as its lowercase id.
 */
package kd.ai.gai.core.enuz.agent;

public enum RunStepStatusEnum {
    RUNNING("running"),
    COMPLETED("completed"),
    FAILED("failed"),
    CANCELLED("cancelled");

    private final String id;

    RunStepStatusEnum(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    /**
     * Exact match on the three end ids, so "running", null or "COMPLETED" all return false.
     */
    public static boolean isEndStatus(String status) {
        return COMPLETED.id.equals(status) || FAILED.id.equals(status) || CANCELLED.id.equals(status);
    }
}
