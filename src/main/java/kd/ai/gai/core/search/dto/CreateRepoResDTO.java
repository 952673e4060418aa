/*
 * Response object that carries only a schema number.
 */
package kd.ai.gai.core.search.dto;

public class CreateRepoResDTO {
    private String schemaNumber;

    public CreateRepoResDTO(String schemaNumber) { this.schemaNumber = schemaNumber; }
    public String getSchemaNumber() { return schemaNumber; }
}
