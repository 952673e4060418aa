/*
 * Mutable bean for an attachment: a long id with name, URL and type strings.
 */
package kd.ai.gai.core.domain.vo;

public class Attachment {
    /**
     * Primitive long, so an unset id reads as 0.
     */
    private long id;
    private String name;
    private String url;
    private String type;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
