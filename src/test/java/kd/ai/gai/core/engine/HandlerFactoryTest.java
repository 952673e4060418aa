/*
 * Exercises the handler factory against stored prompts and the model gateway. One test fills a
 * prompt template, then checks that the second turn sends the earlier exchange as history. One
 * streams a reply through a cached iterator and checks chunk order and the end event. One checks
 * that an unknown model fails without recording any turns.
 */
package kd.ai.gai.core.engine;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ai.gai.core.domain.dto.Assistant;
import kd.ai.gai.core.engine.message.APILLMMessage;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.ai.gai.core.sse.cache.SSEIteratorCache;
import kd.ai.gai.core.sse.iterator.PromptIterator;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.Test;
import standin.ModelGateway;

import static org.junit.jupiter.api.Assertions.*;

class HandlerFactoryTest {

    /**
     * Saves a prompt row with a nanoTime-based number so rows from repeated calls differ. Then
     * builds a message that points at the row's generated key and carries the given input and
     * variables.
     */
    private static APILLMMessage prompt(String content, String llm, String input, Map<String, String> vars) {
        DynamicObject row = new DynamicObject("gai_prompt");
        row.set("number", "hf-" + System.nanoTime());
        row.set("content", content);
        row.set("llm", llm);
        SaveServiceHelper.save(new DynamicObject[]{row});
        APILLMMessage message = new APILLMMessage();
        message.setPromptId((Long) row.getPkValue());
        message.setUserInput(input);
        message.setParamMap(vars);
        return message;
    }

    /**
     * Fails the test with the error message when the result is not a success. Otherwise reads the
     * answer entry from the result's map data.
     */
    private static String answer(Result result) {
        assertTrue(result.isSuccess(), () -> result.getErrorCode().getMessage());
        return (String) ((Map<?, ?>) result.getData()).get("answer");
    }

    @Test
    void templateFilledThenHistoryCarriedOnTheSecondTurn() {
        Context context = Context.create(SLIDEENV.API_MSERVICE, new Assistant(), null);
        // Only text and lang are supplied, so the none placeholder has no value.
        APILLMMessage message = prompt("把${text}译成${lang}，${none}", "gai-chat-lite", "谢谢", Map.of("text", "你好", "lang", "英文"));
        String first = answer(HandlerFactory.runHandler(context, message));
        // The expected answer is the template with text and lang filled, the unknown placeholder
        // left as written, then two newlines and the user input.
        assertEquals("把你好译成英文，${none}\n\n谢谢", first);

        message.setUserInput("再来");
        answer(HandlerFactory.runHandler(context, message));
        List<Map<String, String>> sent = ModelGateway.lastMessages;
        // History holds the raw user input 谢谢 rather than the filled template, followed by the
        // first answer.
        assertEquals(3, sent.size());
        assertEquals(Map.of("role", "user", "content", "谢谢"), sent.get(0));
        assertEquals(Map.of("role", "assistant", "content", first), sent.get(1));
        // Two turns, each with a user entry and an assistant entry, give four.
        assertEquals(4, context.getTurns().size());
    }

    @Test
    void streamChunksInOrderThenAnEventWithEnd() {
        Context context = Context.create(SLIDEENV.HTTP_API, new Assistant(), null);
        // A 5000 ms iterator registered under the session and trace id, so the streaming handler
        // writes its events into it.
        PromptIterator iterator = new PromptIterator(5000);
        SSEIteratorCache.put(context.getChatSessionId(), RequestContext.get().getTraceId(), iterator);
        APILLMMessage message = new APILLMMessage();
        message.setLlm("gai-chat-pro");
        message.setUserInput("abcdefghij");
        message.setStream(true);
        // The full answer is still returned as one string alongside the streamed events.
        assertEquals("abcdefghij", answer(HandlerFactory.runHandler(context, message)));
        List<APILLMData> events = new ArrayList<>();
        iterator.forEachRemaining(e -> events.add(JSON.parseObject(e, APILLMData.class)));
        // Ten characters in chunks of four give abcd, efgh and ij, followed by an empty closing
        // event. Only that last event has end set.
        assertEquals(List.of("abcd", "efgh", "ij", ""), events.stream().map(APILLMData::getResult).toList());
        assertEquals(List.of(false, false, false, true), events.stream().map(APILLMData::isEnd).toList());
        // Once streaming ends, the iterator is gone from the cache.
        assertNull(SSEIteratorCache.get(context.getChatSessionId()));
    }

    @Test
    void callbackWithAnErrorCodeFailsTheCall() {
        Context context = Context.create(SLIDEENV.API_MSERVICE, new Assistant(), null);
        Result result = HandlerFactory.runHandler(context, prompt("x", "no-such-model", "hi", null));
        assertFalse(result.isSuccess());
        // The code reported by the model callback becomes the result's error code.
        assertEquals("40004", result.getErrorCode().getCode());
        // A failed call adds no turns to the context.
        assertTrue(context.getTurns().isEmpty());
    }
}
