/*
 * Prompt invocation contract with four synchronous calls, each adding parameters to the last. The
 * first is a plain call. The second carries a chat session for history. The third adds knowledge
 * repository ids. The fourth also caps knowledge hits with a top-K count. Every call can stream
 * and returns a result map.
 */
package kd.ai.gai.mservice;

import java.util.List;
import java.util.Map;

public interface GaiPromptOpenAPIService {
    Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams);

    Map<String, Object> syncCallUseDynamicRepo(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams, List<Long> repoIds);

    Map<String, Object> syncCallUseDynamicRepoTopK(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams, List<Long> repoIds, int useKnowledgeTopK);

    Map<String, Object> syncCall(boolean isStream, String promptNumber, String input, Map<String, String> varParams);
}
