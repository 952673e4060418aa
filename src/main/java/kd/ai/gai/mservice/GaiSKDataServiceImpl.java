/*
 * A thin adapter that parses each JSON argument into a save or delete parameter object and passes
 * it to the knowledge data service from KnowledgeRepoServiceHelper. Nothing is returned, and
 * exceptions reach the caller directly.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import kd.ai.gai.core.search.helper.KnowledgeRepoServiceHelper;
import kd.ai.gai.core.search.param.knoData.DelKnoDataParam;
import kd.ai.gai.core.search.param.knoData.SaveKnoDataParam;

public class GaiSKDataServiceImpl implements GaiSKDataService {
    @Override
    public void batchAddKnowledge(String paramJsonStr) {
        SaveKnoDataParam param = JSON.parseObject(paramJsonStr, SaveKnoDataParam.class);
        KnowledgeRepoServiceHelper.getDataService().batchAddKnowledge(param);
    }

    @Override
    public void batchDeleteKnowledge(String paramJsonStr) {
        DelKnoDataParam param = JSON.parseObject(paramJsonStr, DelKnoDataParam.class);
        KnowledgeRepoServiceHelper.getDataService().batchDelKnowledge(param);
    }

    /**
     * Uses SaveKnoDataParam, the same shape batchAddKnowledge parses, but routes it to the modify
     * call.
     */
    @Override
    public void batchUpdateKnowledge(String paramJsonStr) {
        SaveKnoDataParam param = JSON.parseObject(paramJsonStr, SaveKnoDataParam.class);
        KnowledgeRepoServiceHelper.getDataService().batchModKnowledge(param);
    }
}
