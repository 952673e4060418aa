/*
 * Immutable pair of an embedding's number and name, fixed at construction and without setters.
 */
package kd.ai.gai.core.domain.dto.repo;

public class GaiEmbeddingData {
    private final String number;
    private final String name;

    public GaiEmbeddingData(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() { return number; }
    public String getName() { return name; }
}
