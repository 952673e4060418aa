/*
 * Parses a JSON request into QueryRefrenceParam, asks RefrenceRelationService for reference detail
 * rows grouped by key, and returns them as a BaseResult serialized to a JSON string. Exceptions do
 * not propagate; they are logged and returned as a BaseResult with status false.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.ai.gai.core.domain.dto.refrence.QueryRefrenceParam;
import kd.ai.gai.core.service.RefrenceRelationService;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiRefrenceServiceImpl implements GaiRefrenceService {

    private static final Log logger = LogFactory.getLog(GaiRefrenceServiceImpl.class);

    @Override
    public String queryRefrenceDetailDatas(String bizParams) {
        try{
            QueryRefrenceParam queryRefrenceParam = JSON.parseObject(bizParams,QueryRefrenceParam.class);
            Map<String, List<Map<String, Object>>> mapData = RefrenceRelationService.queryRefrenceDetailDatas(queryRefrenceParam);
            return JSONObject.toJSONString(new BaseResult(mapData));
        }catch (Exception ex){
            logger.error(ex);
            BaseResult result = new BaseResult();
            result.setStatus(Boolean.FALSE);
            // A KDException contributes its own error code and message. Any other exception gets
            // BaseResult.FAILED and its message, or its toString when the message is empty.
            if(ex instanceof KDException){
                KDException kdex = (KDException)ex;
                result.setErrCode(kdex.getErrorCode().getCode());
                result.setErrMsg(kdex.getMessage());
            }else{
                result.setErrCode(BaseResult.FAILED);
                result.setErrMsg(StringUtils.isEmpty(ex.getMessage())?ex.toString():ex.getMessage());
            }
            return JSONObject.toJSONString(result);
        }

    }
}
