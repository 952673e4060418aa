/*
 * Wraps the model gateway for listing instances, chat, embedding and raw requests. embedSync turns
 * the asynchronous embedding into a blocking call. It registers a future under a fresh id in
 * PENDING, sends the request, and waits until completeEmbedding, given the result carrying that
 * id, completes the future.
 */
package kd.ai.gai.core.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kd.ai.gai.core.domain.llm.base.Result2User;
import kd.ai.gai.core.enuz.LLM;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import standin.ModelGateway;

public class AiccService {
    private static final Log logger = LogFactory.getLog(AiccService.class);
    /**
     * Futures of embedSync calls still waiting, keyed by request id. The map is concurrent because
     * the waiting thread and the completing call both touch it.
     */
    private static final Map<String, CompletableFuture<Result2User>> PENDING = new ConcurrentHashMap<>();

    public static List<String> getAiccInstanceList() {
        return ModelGateway.instances();
    }

    public static List<Map<String, Object>> getLlmList() {
        // Keeps only instances that LLM knows and whose type is LLM, so embedding models are left
        // out.
        return getAiccInstanceList().stream().map(LLM::getByNumber)
                .filter(llm -> llm != null && llm.getModelType() == LLM.ModelType.LLM)
                .map(llm -> Map.<String, Object>of("number", llm.getNumber(), "name", llm.getName())).toList();
    }

    public static void chat(long taskId, String llmNumber, List<Map<String, String>> messages, boolean stream) {
        ModelGateway.chat(String.valueOf(taskId), llmNumber, messages, stream);
    }

    public static void embedding(List<String> ids, String llmNumber, List<String> texts, boolean structured) {
        ModelGateway.embedding(ids, llmNumber, texts, structured);
    }

    public static List<Double> embedSync(String llmNumber, String text) {
        String id = String.valueOf(ID.genLongId());
        CompletableFuture<Result2User> future = new CompletableFuture<>();
        // Registered before sending, so even a fast result finds its future.
        PENDING.put(id, future);
        try {
            embedding(List.of(id), llmNumber, List.of(text), false);
            // Waits at most 30 seconds. A timeout, like any other exception, is logged and the
            // method returns null.
            Result2User r = future.get(30, TimeUnit.SECONDS);
            if (isOk(r.getErrorCode())) {
                return JSON.parseArray(r.getResult(), Double.class);
            }
            logger.warn("embedding failed: {} {}", r.getErrorCode(), r.getMessage());
        } catch (Exception e) {
            logger.error("embedding failed, llm=" + llmNumber, e);
        } finally {
            // Removed on every path, so a late result finds no future and is ignored.
            PENDING.remove(id);
        }
        return null;
    }

    public static boolean completeEmbedding(Result2User r) {
        // remove lets each future be completed at most once. The result is false for a null or
        // unknown id, such as a structured embedding that embedSync did not start.
        CompletableFuture<Result2User> future = r.getId() == null ? null : PENDING.remove(r.getId());
        return future != null && future.complete(r);
    }

    /** {errorCode, message, result} */
    public static Map<String, String> request(String llmNumber, JSONObject llmParam) {
        return ModelGateway.request(llmNumber, llmParam == null ? null : llmParam.toJSONString());
    }

    public static boolean isOk(String errorCode) {
        // null, empty and "0" all count as success.
        return errorCode == null || errorCode.isEmpty() || "0".equals(errorCode);
    }
}
