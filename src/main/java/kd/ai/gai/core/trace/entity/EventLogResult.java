/*
 * Carries the same id and chat session pair as StepLogResult, and is returned when an event log is
 * saved.
 */
package kd.ai.gai.core.trace.entity;

public class EventLogResult extends StepLogResult {

    public EventLogResult(long id, String chatSessionId) {
        super(id, chatSessionId);
    }
}
