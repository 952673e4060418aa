/*
 * Contract for batch adding, deleting and updating knowledge from one JSON parameter string.
 */
package kd.ai.gai.mservice;

public interface GaiSKDataService {
    void batchAddKnowledge(String paramJsonStr);

    void batchDeleteKnowledge(String paramJsonStr);

    void batchUpdateKnowledge(String paramJsonStr);
}
