/*
 * Records one API call in gai_api_detail with its code, cost, error code and chat session, stamped
 * with the current user and time. Each call writes its own row immediately.
 */
package kd.ai.gai.core.service;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class APIDetailService {

    public static void insert(String apiCode, long cost, String errCode, String chatSessionId) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("gai_api_detail");
        row.set("code", apiCode);
        row.set("cost", cost);
        row.set("errcode", errCode);
        row.set("sessionid", chatSessionId);
        row.set("userid", RequestContext.get().getCurrUserId());
        row.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
