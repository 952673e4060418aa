// Stand-in for the model gateway: a chat echoes the last user message, an embedding hashes bigrams.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.mservice.GaiCallBackServiceImpl;

public class ModelGateway {
    public static final String UNKNOWN_MODEL = "40004";
    // read by tests
    public static volatile List<Map<String, String>> lastMessages;
    public static volatile List<String> lastStructuredIds;

    public static List<String> instances() {
        return Arrays.stream(LLM.values()).filter(LLM::isActive).map(LLM::getNumber).collect(Collectors.toList());
    }

    private static boolean serves(String number, LLM.ModelType type) {
        LLM llm = LLM.getByNumber(number);
        return llm != null && llm.isActive() && llm.getModelType() == type;
    }

    public static void chat(String id, String llm, List<Map<String, String>> messages, boolean stream) {
        lastMessages = messages;
        System.err.println("[model-gateway] chat " + id + " " + llm + " " + JSON.toJSONString(messages));
        later(() -> {
            GaiCallBackServiceImpl callBack = new GaiCallBackServiceImpl();
            if (!serves(llm, LLM.ModelType.LLM)) {
                callBack.llmNotify(new ArrayList<>(List.of(item(id, UNKNOWN_MODEL, "unknown model: " + llm, "", "failed", stream, 0))));
                return;
            }
            String answer = lastUserContent(messages);
            int seq = 0;
            for (int i = 0; stream && i < answer.length(); i += 4) {
                String chunk = answer.substring(i, Math.min(answer.length(), i + 4));
                // streams over time, as a model does
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                callBack.llmNotify(new ArrayList<>(List.of(item(id, "0", "", chunk, "running", true, ++seq))));
            }
            callBack.llmNotify(new ArrayList<>(List.of(item(id, "0", "", stream ? "" : answer, "finished", stream, ++seq))));
        });
    }

    public static void embedding(List<String> ids, String llm, List<String> texts, boolean structured) {
        if (structured) {
            lastStructuredIds = ids;
        }
        later(() -> {
            ArrayList<Map<String, String>> list = new ArrayList<>();
            boolean known = serves(llm, LLM.ModelType.EMBEDDING);
            for (int i = 0; i < ids.size(); i++) {
                list.add(known ? item(ids.get(i), "0", "", JSON.toJSONString(vector(texts.get(i))), null, false, 0)
                        : item(ids.get(i), UNKNOWN_MODEL, "unknown model: " + llm, "", null, false, 0));
            }
            if (structured) {
                new GaiCallBackServiceImpl().embeddingStructuredNotify(list);
            } else {
                new GaiCallBackServiceImpl().embeddingNotify(list);
            }
        });
    }

    public static Map<String, String> request(String llm, String llmParamJson) {
        if (!serves(llm, LLM.ModelType.LLM)) {
            return item(null, UNKNOWN_MODEL, "unknown model: " + llm, null, null, false, 0);
        }
        JSONObject param = JSON.parseObject(llmParamJson == null ? "{}" : llmParamJson);
        List<Map> messages = param.containsKey("messages") ? param.getJSONArray("messages").toJavaList(Map.class) : null;
        return item(null, "0", "", lastUserContent(messages), null, false, 0);
    }

    private static String lastUserContent(List<? extends Map> messages) {
        for (int i = messages == null ? -1 : messages.size() - 1; i >= 0; i--) {
            if ("user".equals(messages.get(i).get("role"))) {
                return String.valueOf(messages.get(i).get("content"));
            }
        }
        return "";
    }

    private static List<Double> vector(String text) {
        double[] v = new double[64];
        String t = text == null ? "" : text;
        for (int i = 0; i + 1 < t.length(); i++) {
            v[Math.floorMod(t.substring(i, i + 2).hashCode(), 64)]++;
        }
        if (t.length() == 1) {
            v[Math.floorMod(t.hashCode(), 64)] = 1;
        }
        double norm = Math.sqrt(Arrays.stream(v).map(d -> d * d).sum());
        return Arrays.stream(v).mapToObj(d -> norm == 0 ? 0 : d / norm).collect(Collectors.toList());
    }

    private static Map<String, String> item(String id, String errorCode, String message, String result,
                                            String status, boolean stream, int seq) {
        Map<String, String> item = new HashMap<>();
        item.put("id", id);
        item.put("errorCode", errorCode);
        item.put("message", message);
        item.put("result", result);
        if (status != null) {
            item.put("status", status);
            item.put("stream", String.valueOf(stream));
            item.put("streamSeqNo", String.valueOf(seq));
        }
        return item;
    }

    private static void later(Runnable task) {
        Thread thread = new Thread(task, "model-gateway");
        thread.setDaemon(true);
        thread.start();
    }
}
