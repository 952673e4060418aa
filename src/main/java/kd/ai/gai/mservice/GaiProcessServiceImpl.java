/*
 * Exposes process calling as a microservice. Each response is a map with errCode, errMsg and data
 * keys.
 */
package kd.ai.gai.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.helper.ProcessHelper;
import kd.ai.gai.core.service.ProcessService;
import kd.ai.gai.core.util.GaiLicenseUtils;
import kd.bos.context.RequestContext;

/**
 * 流程调用服务
 *
 */
public class GaiProcessServiceImpl implements GaiProcessService {

    @Override
    public Map<String, Object> syncCall(long processId, String userInput, Map<String, String> varMap) {
        // The synchronous call delegates to ProcessHelper and flattens the Result's error code,
        // message and data into the three response keys.
        Result result = ProcessHelper.callProcess(processId, userInput, varMap);
        Map<String, Object> rs = new HashMap<>();
        rs.put("errCode",result.getErrorCode().getCode());
        rs.put("errMsg",result.getErrorCode().getMessage());
        rs.put("data",result.getData());
        return rs;
    }

    @Override
    public Map<String, Object> getProcessList() {
        // 获取业务线列表
        List<String> userBlgs = GaiLicenseUtils.getUserBLG(RequestContext.get().getCurrUserId());
        List<Skill> skills = ProcessService.getProcessListData(true, userBlgs);

        Map<String, Object> rs = new HashMap<>();
        rs.put("errCode", Errors.OK.getCode());
        rs.put("errMsg", Errors.OK.getCode());
        rs.put("data", skills);
        return rs;
    }

    @Override
    public Map<String, Object> asyncCall(Map<String, String> callBackMap, long processId, String userInput, Map<String, String> varMap) {
        return null;
    }
}
