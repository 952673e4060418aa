/*
 * Tests the sidebar process service and process sync calls. Before each test, sidebar sets user
 * 5301 and saves an assistant, two prompts and two processes with fixed ids. It then opens a
 * session for a page name unique to the instance and registers the ChatIterator under the session
 * id, so pushes to that page can be read back in order. data reads one field of the first action
 * in a pushed event, and answer joins the chat messages. The static save helper is also used by
 * GaiCosmicAppControllerTest.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import com.alibaba.fastjson.*;
import kd.ai.gai.core.domain.dto.NewSessionParams;
import kd.ai.gai.core.service.GaiCosmicAppService;
import kd.ai.gai.core.sse.cache.SSEIteratorCache;
import kd.ai.gai.core.sse.iterator.ChatIterator;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.*;

public class GaiServiceImplTest {
    private final GaiServiceImpl service = new GaiServiceImpl();
    private final GaiProcessServiceImpl processService = new GaiProcessServiceImpl();
    /**
     * JUnit builds a new instance for each test, so nanoTime gives each test its own page and
     * pushes from earlier sessions cannot reach this iterator.
     */
    private final String page = "page" + System.nanoTime();
    private final ChatIterator pushes = new ChatIterator(5000);

    /**
     * Each row is an entity name, a space, then JSON whose keys set fields of the same name. For
     * example, "gai_process {'id':95321,'number':'T5_EXP','prompt':95311}" sets id, number and
     * prompt. The split with limit 2 keeps any spaces inside the JSON.
     */
    public static void save(String... rows) {
        for (String row : rows) {
            DynamicObject o = new DynamicObject(row.split(" ")[0]);
            JSON.parseObject(row.split(" ", 2)[1]).forEach(o::set);
            SaveServiceHelper.save(new DynamicObject[]{o});
        }
    }

    @BeforeEach
    void sidebar() {
        RequestContext.get().setCurrUserId(5301L);
        // Prompt 95311 holds a ${a} placeholder and belongs to process 95321 (T5_EXP); process
        // 95322 (T5_LV) uses the plain prompt "leave".
        save("gai_assistant {'id':95301}", "gai_prompt {'id':95311,'content':'exp ${a}','llm':'gai-chat-pro'}",
                "gai_prompt {'id':95312,'content':'leave','llm':'gai-chat-pro'}",
                "gai_process {'id':95321,'number':'T5_EXP','prompt':95311}", "gai_process {'id':95322,'number':'T5_LV','prompt':95312}");
        NewSessionParams params = JSON.parseObject("{'assistantId':95301,'rootPageId':'" + page + "'}", NewSessionParams.class);
        // Registering the iterator under the new session id makes pushes to this page arrive in
        // pushes.
        SSEIteratorCache.put((String) GaiCosmicAppService.newSession(params).get("sessionId"), "t", pushes);
    }

    private static Object data(String event, String key) {
        return JSONPath.read(event, "$.actionList[0].data." + key);
    }

    private String answer() {
        StringBuilder sb = new StringBuilder();
        // Drains all remaining pushes; events without a "chat" entry add nothing to the text.
        pushes.forEachRemaining(e -> sb.append(e.contains("\"chat\"") ? data(e, "message") : ""));
        return sb.toString();
    }

    @Test
    void selectThenStartPush() {
        service.selectProcessInSideBar(95321L, page, "hi");
        // Selecting first echoes the typed text, then pushes the selected process id as a string.
        assertEquals("hi", data(pushes.next(), "message"));
        assertEquals("95321", data(pushes.next(), "selectedProcessId"));
        service.startProcessInSideBar(95321L, page, Map.of("a", "7"), "lunch");
        // Worked: a=7 turns "exp ${a}" into "exp 7", and the user text follows after a blank line,
        // giving "exp 7\n\nlunch".
        assertEquals("exp 7\n\nlunch", answer());
    }

    @Test
    void initStartsTheNumberBeforeTheId() {
        // Both a number and an id are given, and the answer "leave" comes from T5_LV's prompt, so
        // the number is used instead of id 95321.
        service.sideBarInit(page, "{'startProcessNumber':'T5_LV','startProcessId':'95321'}");
        assertEquals("leave", answer());
    }

    @Test
    void initSelectsTheNumbersProcessAndAnUnknownNumberLeavesTheConfig() {
        service.sideBarInit(page, "{'selectedProcessNumber':'T5_EXP'}");
        String pushed = pushes.next();
        assertEquals("95321", data(pushed, "selectedProcessId"));
        // Selecting by number only selects the process; no startProcessId is pushed.
        assertNull(data(pushed, "startProcessId"));
        service.sideBarInit(page, "{'selectedProcessNumber':'NO_SUCH'}");
        // An unknown number still pushes a config event, but with no selected process.
        assertNull(data(pushes.next(), "selectedProcessId"));
    }

    @Test
    void unknownPage() {
        KDBizException ex = assertThrows(KDBizException.class, () -> service.sideBarInit("no-such", "{}"));
        assertEquals("20003", ex.getErrorCode().getCode());
    }

    @Test
    void processListIsEmptyThroughTheLicence() {
        // Under the licence used here the process list is empty rather than an error.
        assertEquals(List.of(), processService.getProcessList().get("data"));
    }

    @Test
    void syncCallRunsThePromptOrGivesAnErrorCode() {
        Map<String, Object> rs = processService.syncCall(95321L, "in", Map.of("a", "1"));
        assertEquals("0", rs.get("errCode"));
        // Worked: a=1 fills the prompt as "exp 1", and the input follows after a blank line.
        assertEquals("exp 1\n\nin", JSONPath.eval(rs, "$.data.answer"));
        // No process has id 95399, so the call returns code "20601" instead of throwing.
        assertEquals("20601", processService.syncCall(95399L, "in", Map.of()).get("errCode"));
    }
}
