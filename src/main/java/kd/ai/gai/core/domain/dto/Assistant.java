/*
 * Mutable bean describing an assistant's identity, display text, persona and chosen model, plus a
 * flag for all-staff use.
 */
package kd.ai.gai.core.domain.dto;

public class Assistant {
    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;
    private String number;
    private String name;
    private String picture;
    private String introduce;
    private String openingSpeech;
    private String persona;
    /**
     * Reads false until set, since a primitive boolean defaults to false.
     */
    private boolean allStaff;
    private String llm;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }
    public String getIntroduce() { return introduce; }
    public void setIntroduce(String introduce) { this.introduce = introduce; }
    public String getOpeningSpeech() { return openingSpeech; }
    public void setOpeningSpeech(String openingSpeech) { this.openingSpeech = openingSpeech; }
    public String getPersona() { return persona; }
    public void setPersona(String persona) { this.persona = persona; }
    /**
     * Uses the get prefix rather than is for this boolean getter.
     */
    public boolean getAllStaff() { return allStaff; }
    public void setAllStaff(boolean allStaff) { this.allStaff = allStaff; }
    public String getLlm() { return llm; }
    public void setLlm(String llm) { this.llm = llm; }
}
