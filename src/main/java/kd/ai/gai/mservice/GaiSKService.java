/*
 * Structured knowledge contract. It saves, checks, deletes and extends schemas, and fetches a
 * schema by its number or by a repository's id or number. It also offers generic, vector, keyword
 * and hybrid searches.
 */
package kd.ai.gai.mservice;

public interface GaiSKService {
    String saveSchema(String paramsJson);

    boolean schemaExist(String schemaNumber);

    void delSchema(String schemaNumber);

    void addFieldToSchema(String paramsJson);

    String getSchemaBySchemaNumber(String schemaNumber);

    String getSchemaByRepoId(Long repoId);

    String getSchemaByRepoNumber(String repoNumber);

    String search(String paramsJson);

    String vectorSearch(String param);

    String keywordSearch(String param);

    String hybridSearch(String param);
}
