/*
 * Plain holder for a name and a string of file ids, set and read only through its getters and
 * setters.
 */
package kd.ai.gai.core.domain.vo;

public class SuggestedAskData {
    private String name;
    private String fileIds;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFileIds() { return fileIds; }
    public void setFileIds(String fileIds) { this.fileIds = fileIds; }
}
