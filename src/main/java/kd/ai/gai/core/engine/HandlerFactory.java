/*
 * Runs one chat call to the LLM gateway and blocks until gateway callbacks deliver the answer. run
 * builds the message list from a system message, the context's earlier turns and a user turn made
 * of knowledge hits, the filled prompt template and the input. It then registers a Waiter by task
 * id and by session, calls AiccService.chat, and waits up to two minutes on the Waiter's latch.
 * callback appends each piece of text and releases the latch on the last message, and stop ends a
 * session's call early. The Waiter's closed flag, guarded by its monitor, decides whether
 * callback, stop or the timeout ends the call.
 */
package kd.ai.gai.core.engine;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.ai.gai.core.domain.dto.repo.GaiRepoSearchData;
import kd.ai.gai.core.domain.mservice.GaiRagSearchParams;
import kd.ai.gai.core.engine.message.APILLMMessage;
import kd.ai.gai.core.engine.message.llmcallback.LLMSplitMessage;
import kd.ai.gai.core.enuz.repo.RepoServiceCallType;
import kd.ai.gai.core.rag.service.RagService;
import kd.ai.gai.core.service.AiccService;
import kd.ai.gai.core.service.RefrenceRelationService;
import kd.ai.gai.core.sse.cache.SSEIteratorCache;
import kd.ai.gai.core.sse.iterator.AbstractSSEIterator;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HandlerFactory {
    private static final Log logger = LogFactory.getLog(HandlerFactory.class);
    /**
     * 120000 ms is two minutes, the longest run waits for the last callback.
     */
    private static final long LLM_TIMEOUT_MS = 120000L;
    /**
     * Matches ${name}; group 1 is the text up to the first "}", so "${}" with nothing inside is
     * left alone.
     */
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)}");
    /**
     * Task id to waiter, used by callback to route gateway messages.
     */
    private static final Map<Long, Waiter> WAITERS = new ConcurrentHashMap<>();
    /**
     * Session key to waiter, used by stop to find the call running in a session.
     */
    private static final Map<String, Waiter> RUNNING = new ConcurrentHashMap<>();

    /**
     * State of one call, shared by the thread in run and the callback threads. closed, error,
     * answer and onChunk are touched under the waiter's own monitor, and done is released once,
     * when the call ends.
     */
    private static class Waiter {
        final CountDownLatch done = new CountDownLatch(1);
        final StringBuilder answer = new StringBuilder();
        Consumer<String> onChunk;
        boolean closed;
        ErrorCode error;
    }

    /** Feeds the session's SSE stream; ends it on success (the caller does on failure). */
    public static Result runHandler(Context context, APILLMMessage message) {
        String sessionId = context.getChatSessionId();
        AbstractSSEIterator iterator = SSEIteratorCache.get(sessionId);
        // The same task id goes to the gateway, keys the callbacks and tags every SSE event of
        // this call.
        long taskId = ID.genLongId();
        // Chunks are pushed only in stream mode and only when the session has an iterator;
        // otherwise the text reaches the client only in the final event.
        Consumer<String> onChunk = iterator == null || !message.isStream() ? null
                : chunk -> iterator.put(sseData(sessionId, taskId, chunk, true, false));
        Result result = run(context, message, taskId, onChunk);
        // On success in stream mode the final event carries empty text; in non-stream mode it
        // carries the whole answer from the result map. On failure nothing is sent here.
        if (iterator != null && result.isSuccess()) {
            // streamed chunks went out already; the last event carries end=true
            iterator.put(sseData(sessionId, taskId, message.isStream() ? "" : (String) ((Map<?, ?>) result.getData()).get("answer"),
                    message.isStream(), true));
            SSEIteratorCache.finish(sessionId, RequestContext.get().getTraceId());
            iterator.finish();
        }
        return result;
    }

    /**
     * For callers with their own consumer: no SSE events and no final event are sent, and the
     * consumer receives each non-empty streamed piece.
     */
    public static Result runHandler(Context context, APILLMMessage message, Consumer<String> onChunk) {
        return run(context, message, ID.genLongId(), onChunk);
    }

    private static Result run(Context context, APILLMMessage message, long taskId, Consumer<String> onChunk) {
        String llm = message.getLlm();
        String template = null;
        // A prompt replaces the message's llm with its own and is filled with paramMap; a missing
        // prompt fails before any gateway call.
        if (message.getPromptId() != 0L) {
            DynamicObject prompt = BusinessDataServiceHelper.loadSingle(message.getPromptId(), "gai_prompt");
            if (prompt == null) {
                return Result.fail(Errors.PROMPT_NOT_EXIST);
            }
            llm = prompt.getString("llm");
            template = fill(prompt.getString("content"), message.getParamMap());
        }
        List<Map<String, String>> messages = new ArrayList<>();
        if (StringUtils.isNotEmpty(message.getSystemContent())) {
            messages.add(Map.of("role", "system", "content", message.getSystemContent()));
        }
        // Earlier turns go between the system message and the new user turn.
        messages.addAll(context.getTurns());
        // Skips null or empty parts and joins the rest with a blank line, e.g. no knowledge,
        // template "T" and input "Q" give "T\n\nQ".
        messages.add(Map.of("role", "user", "content", Stream.of(knowledge(context, taskId, message), template,
                message.getUserInput()).filter(StringUtils::isNotEmpty).collect(Collectors.joining("\n\n"))));

        // String.valueOf turns a null session id into "null", the same key stop computes.
        String sessionKey = String.valueOf(context.getChatSessionId());
        Waiter waiter = new Waiter();
        waiter.onChunk = onChunk;
        // registered first: the gateway may call back on this thread
        WAITERS.put(taskId, waiter);
        // A later run in the same session replaces this entry, so stop then reaches the newer
        // call.
        RUNNING.put(sessionKey, waiter);
        try {
            AiccService.chat(taskId, llm, messages, message.isStream());
            // The await result is ignored; the closed flag decides the outcome below. After an
            // interrupt the flag is restored and the same check runs, so an unfinished call is
            // reported as a timeout.
            waiter.done.await(LLM_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            WAITERS.remove(taskId);
            // The two-argument remove leaves the entry alone if a newer run in this session has
            // already replaced it.
            RUNNING.remove(sessionKey, waiter);
        }
        synchronized (waiter) {
            // Not closed means neither a last callback nor stop arrived in time; closing here
            // makes any late callback return without effect.
            if (!waiter.closed) {
                waiter.closed = true;
                logger.warn("llm call timed out, taskId={}", taskId);
                return Result.fail(Errors.LLM_TIMEOUT);
            }
            // An error from a failed callback wins over any text gathered before it.
            if (waiter.error != null) {
                return Result.fail(waiter.error);
            }
        }
        // Reached after the last callback or after stop, which leaves the text received so far.
        // The turn is recorded, so later calls send it as history.
        String answer = waiter.answer.toString();
        context.addTurn(message.getUserInput(), answer);
        // The HashMap copy gives the caller a mutable map; task_id is a string.
        return Result.ok(new HashMap<>(Map.of("task_id", String.valueOf(taskId), "answer", answer)));
    }

    public static void callback(LLMSplitMessage message) {
        // The message id is the task id; the lookup gives null once run has ended and removed its
        // waiter.
        Waiter waiter = WAITERS.get(message.getId());
        if (waiter == null) {
            logger.warn("llm callback for unknown id {}, dropped", message.getId());
            return;
        }
        // Joins pieces in order and skips nulls, e.g. ["He", null, "llo"] gives "Hello".
        String text = message.getResult() == null ? ""
                : message.getResult().stream().filter(Objects::nonNull).collect(Collectors.joining());
        boolean failed = !AiccService.isOk(message.getErrCode());
        // A failure, or any status other than "running" (including null), is the last message of
        // the call.
        boolean last = failed || !"running".equalsIgnoreCase(message.getStatus());
        synchronized (waiter) {
            // After a timeout or stop, late messages change nothing.
            if (waiter.closed) {
                return;
            }
            if (failed) {
                waiter.error = new ErrorCode(message.getErrCode(), message.getErrMsg());
            } else if (!text.isEmpty()) {
                waiter.answer.append(text);
                // The consumer runs under the waiter's lock, so pieces reach it in callback order
                // and never after the call is closed.
                if (message.isStream() && waiter.onChunk != null) {
                    waiter.onChunk.accept(text);
                }
            }
            // closed becomes true only on the last message; the latch is released after the lock
            // is left.
            waiter.closed = last;
        }
        if (last) {
            waiter.done.countDown();
        }
    }

    /** The waiting call returns the text so far; later chunks are dropped. */
    public static boolean stop(String chatSessionId) {
        // Same key as in run, so a null id matches a run started with a null session id.
        Waiter waiter = RUNNING.get(String.valueOf(chatSessionId));
        if (waiter == null) {
            return false;
        }
        synchronized (waiter) {
            // Returns false when the call has already ended through a last callback, a timeout or
            // an earlier stop.
            if (waiter.closed) {
                return false;
            }
            waiter.closed = true;
        }
        waiter.done.countDown();
        return true;
    }

    /** ${name} without a value stays as it is */
    static String fill(String content, Map<String, String> params) {
        // Null content comes back as null, and null params leave the content unchanged.
        if (content == null || params == null) {
            return content;
        }
        // quoteReplacement inserts values literally even when they contain "$" or "\". E.g. "Hi
        // ${name}, ${x}" with only name=Ann gives "Hi Ann, ${x}".
        return VAR.matcher(content).replaceAll(m -> Matcher.quoteReplacement(
                Objects.requireNonNullElse(params.get(m.group(1)), m.group())));
    }

    private static String knowledge(Context context, long taskId, APILLMMessage message) {
        // No repos means no search; null is then dropped by the join in run.
        if (message.getRepoIdList() == null || message.getRepoIdList().isEmpty()) {
            return null;
        }
        GaiRagSearchParams params = new GaiRagSearchParams();
        params.setRepoIds(message.getRepoIdList());
        params.setQuery(message.getUserInput());
        params.setTopK(message.getUseKnowledgeTopK());
        // Searches with the user input and the message's topK.
        List<GaiRepoSearchData> datas = RagService.search(RepoServiceCallType.MSERVICE, params);
        if (datas.isEmpty()) {
            return null;
        }
        // References are saved under the session id and this task id before the text is built.
        RefrenceRelationService.saveRefrences(context.getChatSessionId(), String.valueOf(taskId), datas);
        StringBuilder sb = new StringBuilder("参考知识：");
        // Hits are numbered from 1 after the fixed heading, e.g. two hits give "\n[1] a" and
        // "\n[2] b".
        for (int i = 0; i < datas.size(); i++) {
            sb.append("\n[").append(i + 1).append("] ").append(datas.get(i).getContent());
        }
        return sb.toString();
    }

    /**
     * Builds one SSE event as JSON; errCode stays at its default "0".
     */
    private static String sseData(String sessionId, long taskId, String text, boolean stream, boolean end) {
        APILLMData data = new APILLMData();
        data.setStream(stream);
        data.setSessionId(sessionId);
        data.setTaskId(String.valueOf(taskId));
        data.setResult(text);
        data.setEnd(end);
        return JSON.toJSONString(data);
    }
}
