/*
 * Mutable bean describing a skill offered in chat: its id and number, display name, a kind from
 * the nested Type enum, its source, a service description, suggested questions and a blg string.
 */
package kd.ai.gai.core.domain.vo;

import java.util.List;

import kd.ai.gai.core.enuz.SkillSrcEnum;

public class Skill {
    /**
     * Exactly two kinds: PROCESS or AGENT.
     */
    public enum Type {
        PROCESS, AGENT
    }

    private String id;
    private String number;
    private String name;
    private Type type;
    /**
     * Held as an enum here, whereas Message keeps skillSrc and skillType as plain strings.
     */
    private SkillSrcEnum skillSrc;
    private String serviceDes;
    /**
     * Null unless set; no empty-list default is supplied.
     */
    private List<SuggestedAskData> suggestedAsks;
    private String blg;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public SkillSrcEnum getSkillSrc() { return skillSrc; }
    public void setSkillSrc(SkillSrcEnum skillSrc) { this.skillSrc = skillSrc; }
    public String getServiceDes() { return serviceDes; }
    public void setServiceDes(String serviceDes) { this.serviceDes = serviceDes; }
    public List<SuggestedAskData> getSuggestedAsks() { return suggestedAsks; }
    public void setSuggestedAsks(List<SuggestedAskData> suggestedAsks) { this.suggestedAsks = suggestedAsks; }
    public String getBlg() { return blg; }
    public void setBlg(String blg) { this.blg = blg; }
}
