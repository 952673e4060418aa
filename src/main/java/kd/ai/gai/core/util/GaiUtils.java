/*
 * Runs a process and streams its output to the page. startProcess turns a number into an id,
 * generates task and message ids, and runs the process inside runAndPush. runAndPush pushes in a
 * fixed order: waiting, then one chat push per chunk, then stream-done with the error code, then
 * waiting-done. It returns the result unchanged.
 */
package kd.ai.gai.core.util;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import kd.ai.gai.core.domain.dto.Process;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.helper.ProcessHelper;
import kd.ai.gai.core.service.ProcessService;
import kd.ai.gai.core.service.PushMsgService;
import kd.bos.exception.ErrorCode;
import kd.bos.id.ID;

public class GaiUtils {

    /** 未知编码按 id 0 运行, 页面收到流程不存在的 streamDone */
    public static void startProcess(String processNumber, Context context, Map<String, String> paramMap, String userInput) {
        Process process = ProcessService.getProcessByNumber(processNumber);
        startProcess(process == null ? 0L : process.getId(), context, paramMap, userInput);
    }

    public static void startProcess(long processId, Context context, Map<String, String> paramMap, String userInput) {
        // Task and message ids are each freshly generated, and the run id is left empty.
        runAndPush(context, String.valueOf(ID.genLongId()), String.valueOf(ID.genLongId()), "",
                onChunk -> ProcessHelper.runProcess(context, processId, paramMap, userInput, onChunk));
    }

    public static Result runAndPush(Context context, String taskId, String messageId, String runId, Function<Consumer<String>, Result> answer) {
        PushMsgService.pushWaiting(context, taskId);
        // The consumer passed to the answer function pushes each chunk as it arrives, tagged with
        // the same task and message ids.
        Result result = answer.apply(chunk -> PushMsgService.pushChat(context, taskId, chunk, messageId));
        ErrorCode code = result.getErrorCode();
        // The error message is sent only on failure. A successful run sends its code with an empty
        // message.
        PushMsgService.pushStreamDown(context, taskId, code.getCode(), result.isSuccess() ? "" : code.getMessage(), messageId, runId);
        PushMsgService.pushWaitingDone(context, 0L, taskId);
        return result;
    }
}
