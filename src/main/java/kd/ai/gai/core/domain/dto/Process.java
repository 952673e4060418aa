package kd.ai.gai.core.domain.dto;

/**
 * 流程(gai_process)
 */
public class Process {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
