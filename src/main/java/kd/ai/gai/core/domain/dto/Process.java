/*
 * Bean wrapping only the long id of a process.
 */
package kd.ai.gai.core.domain.dto;

public class Process {
    private long id;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
}
