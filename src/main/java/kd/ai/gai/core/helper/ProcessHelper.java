/*
 * Runs a stored process by loading it and passing its prompt id, the variables and the input to
 * HandlerFactory.
 */
package kd.ai.gai.core.helper;

import java.util.Map;
import java.util.function.Consumer;

import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.engine.message.APILLMMessage;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ProcessHelper {

    public static Result callProcess(long processId, String userInput, Map<String, String> varMap) {
        // The context has no assistant and a newly generated session id; with no consumer,
        // runProcess takes the SSE overload.
        Context context = Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null);
        return runProcess(context, processId, varMap, userInput, null);
    }

    /**
     * A missing process returns PROCESS_NOT_EXIST without calling the model.
     */
    public static Result runProcess(Context context, long processId, Map<String, String> paramMap, String userInput, Consumer<String> onChunk) {
        DynamicObject process = BusinessDataServiceHelper.loadSingle(processId, "gai_process");
        if (process == null) {
            return Result.fail(Errors.PROCESS_NOT_EXIST);
        }
        APILLMMessage message = new APILLMMessage();
        message.setPromptId(process.getLong("prompt"));
        message.setParamMap(paramMap);
        message.setUserInput(userInput);
        // A consumer turns streaming on and picks the overload that hands chunks to it instead of
        // the session's SSE iterator.
        message.setStream(onChunk != null);
        return onChunk == null ? HandlerFactory.runHandler(context, message) : HandlerFactory.runHandler(context, message, onChunk);
    }
}
