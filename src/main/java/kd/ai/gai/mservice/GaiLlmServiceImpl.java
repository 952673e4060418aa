/*
 * Builds the list of models offered to callers. Every LLM enum constant that is active, has model
 * type LLM and has its number in the AICC instance list becomes one entry. Entries keep enum order
 * and are wrapped in an ok result that carries the caller's requestId.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.gai.core.api.APIResultHelper;
import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.service.AiccService;

public class GaiLlmServiceImpl implements GaiLlmService{
    @Override
    public String getActiveLlmList(String requestParams, String bizParams) {
        String requestId = JSON.parseObject(requestParams).getString("requestId");
        LLM[] llms = LLM.values();
        List<String> instanceList = AiccService.getAiccInstanceList();
        List<Map<String, String>> list = new ArrayList<>(llms.length);
        for (LLM llm : llms) {
            if (llm.isActive() && llm.getModelType() == LLM.ModelType.LLM) {
                Map<String, String> item = new HashMap<>();
                // Models that pass the enum checks but have no matching instance are left out, and
                // their empty map is discarded.
                if(instanceList.contains(llm.getNumber())){
                    item.put("number", llm.getNumber());
                    // The model number is written under both the number and the llm keys.
                    item.put("llm", llm.getNumber());
                    item.put("name", llm.getName());
                    list.add(item);
                }
            }
        }
        Map<String, Object> resultData = new HashMap<>();
        resultData.put("list", list);
        return JSON.toJSONString(APIResultHelper.buildOk(requestId, resultData));
    }
}
