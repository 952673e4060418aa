/*
 * Callback contract that receives batches of string maps for LLM, embedding and
 * structured-embedding notifications.
 */
package kd.ai.gai.mservice;

import java.util.ArrayList;
import java.util.Map;

public interface GaiCallBackService {
    void llmNotify(ArrayList<Map<String, String>> list);

    void embeddingNotify(ArrayList<Map<String, String>> list);

    void embeddingStructuredNotify(ArrayList<Map<String, String>> list);
}
