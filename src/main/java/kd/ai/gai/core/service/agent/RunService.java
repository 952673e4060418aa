/*
 * Creates and closes run records in the run entity. insertRun stores a run for a chat session in
 * the running state and returns its generated key. endRun moves a run to a final status with an
 * optional error. getRunById reads a run's session and status back, or returns null when the run
 * is missing.
 */
package kd.ai.gai.core.service.agent;

import java.util.Date;

import kd.ai.gai.core.domain.dto.agent.Run;
import kd.ai.gai.core.enuz.agent.GaiFormIdEnum;
import kd.ai.gai.core.enuz.agent.RunStepStatusEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class RunService {
    static final String RUN = GaiFormIdEnum.GAI_RUN.getId();

    public static Run getRunById(long runId) {
        DynamicObject runDo = BusinessDataServiceHelper.loadSingle(runId, RUN);
        return runDo == null ? null : new Run(runId, runDo.getString("sessionId"), runDo.getString("status"));
    }

    static long insertRun(String chatSessionId) {
        DynamicObject runDo = BusinessDataServiceHelper.newDynamicObject(RUN);
        runDo.set("sessionId", chatSessionId);
        runDo.set("status", RunStepStatusEnum.RUNNING.getId());
        runDo.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{runDo});
        return (Long) runDo.getPkValue();
    }

    /**
     * Returns false and saves nothing when the run is missing or already has an end status, so a
     * run is closed at most once. Being static and synchronized, the read-check-write step runs
     * for one thread at a time in this process.
     */
    static synchronized boolean endRun(long runId, RunStepStatusEnum status, String error) {
        DynamicObject runDo = BusinessDataServiceHelper.loadSingle(runId, RUN);
        if (runDo == null || RunStepStatusEnum.isEndStatus(runDo.getString("status"))) {
            return false;
        }
        runDo.set("status", status.getId());
        runDo.set("error", error);
        SaveServiceHelper.save(new DynamicObject[]{runDo});
        return true;
    }
}
