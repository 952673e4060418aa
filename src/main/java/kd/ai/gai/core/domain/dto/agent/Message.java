/*
 * Mutable bean for one stored agent message. It holds long ids for the message, session and run, a
 * numeric type, text fields for content and thought, skill identification and a creation time.
 */
package kd.ai.gai.core.domain.dto.agent;

import java.util.Date;

public class Message {
    /**
     * The message, session and run ids are primitive longs, so unset values read as 0.
     */
    private long messageId;
    private long sessionId;
    private long runId;
    private long type;
    private String contentTag;
    private String thought;
    private String configTag;
    /**
     * Held as a string, not a boolean, and nothing here limits its values.
     */
    private String enable;
    private String skillId;
    private String skillType;
    private String skillSrc;
    /**
     * The setter stores the caller's Date reference, so later changes made to that object show
     * through.
     */
    private Date createTime;

    public long getMessageId() { return messageId; }
    public void setMessageId(long messageId) { this.messageId = messageId; }
    public long getSessionId() { return sessionId; }
    public void setSessionId(long sessionId) { this.sessionId = sessionId; }
    public long getRunId() { return runId; }
    public void setRunId(long runId) { this.runId = runId; }
    public long getType() { return type; }
    public void setType(long type) { this.type = type; }
    public String getContentTag() { return contentTag; }
    public void setContentTag(String contentTag) { this.contentTag = contentTag; }
    public String getThought() { return thought; }
    public void setThought(String thought) { this.thought = thought; }
    public String getConfigTag() { return configTag; }
    public void setConfigTag(String configTag) { this.configTag = configTag; }
    public String getEnable() { return enable; }
    public void setEnable(String enable) { this.enable = enable; }
    public String getSkillId() { return skillId; }
    public void setSkillId(String skillId) { this.skillId = skillId; }
    public String getSkillType() { return skillType; }
    public void setSkillType(String skillType) { this.skillType = skillType; }
    public String getSkillSrc() { return skillSrc; }
    public void setSkillSrc(String skillSrc) { this.skillSrc = skillSrc; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
}
