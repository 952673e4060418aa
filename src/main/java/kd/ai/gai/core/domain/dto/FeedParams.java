/*
 * Feedback on one message: its id and a feedback string, which is not validated here.
 */
package kd.ai.gai.core.domain.dto;

public class FeedParams {
    /**
     * Primitive long, so a missing id reads as 0.
     */
    private long messageId;
    // like 或 dislike
    private String feedback;

    public long getMessageId() { return messageId; }
    public void setMessageId(long messageId) { this.messageId = messageId; }
    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }
}
