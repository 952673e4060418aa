/*
 * Drives the Chat streaming endpoint on a new session of assistant 95201 for user 5201, reducing
 * each streamed event to "type:code" of its first action. The tests cover a full chat, one
 * streamDone error event per rejected request, and a stop that still ends with streamDone:0 and
 * waitingDone.
 */
package kd.ai.gai.sse.chatservice;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.*;
import com.alibaba.fastjson.*;
import kd.ai.gai.core.domain.dto.*;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.service.GaiCosmicAppService;
import kd.ai.gai.mservice.GaiServiceImplTest;
import kd.ai.gai.openapi.GaiCosmicAppController;
import kd.bos.context.RequestContext;
import org.junit.jupiter.api.*;

class ChatTest {
    private static final String Q = ",'message':{'query':'q'}";
    private String id;

    @BeforeEach
    void session() {
        RequestContext.get().setCurrUserId(5201L);
        GaiServiceImplTest.save("gai_assistant {'id':95201,'llm':'gai-chat-lite'}");
        id = (String) GaiCosmicAppService.newSession(JSON.parseObject("{'assistantId':95201}", NewSessionParams.class)).get("sessionId");
    }

    private static String events(Iterator<String> it) {
        List<Object> events = new ArrayList<>();
        // A missing data.code reads as null, as in "waiting:null".
        it.forEachRemaining(e -> events.add(JSONPath.read(e, "$.actionList[0].type") + ":" + JSONPath.read(e, "$.actionList[0].data.code")));
        return events.toString();
    }

    private static String call(String sessionId, String message) {
        // The message fragment starts with a comma or is empty, so passing "" sends a request with
        // only a session id.
        return events(new Chat().call("{'sessionId':'" + sessionId + "'" + message + "}"));
    }

    @Test
    void chatStreamsThenEnds() {
        assertEquals("[waiting:null, chat:null, chat:null, streamDone:0, waitingDone:null]", call(id, ",'message':{'query':'hi there'}"));
    }

    @Test
    void eachRejectionIsOneErrorEvent() {
        // Gives the session one skill with id '1', so skill '2' in the later call is unknown.
        FlowCacheData.getContext(id).setSkillList(JSON.parseArray("[{'id':'1'}]", Skill.class));
        assertEquals("[streamDone:10005]", call("", Q));
        FlowCacheData.putContext("expired", new kd.ai.gai.core.engine.Context());
        assertEquals("[streamDone:10006]", call("expired", Q));
        assertEquals("[streamDone:10006]", call("no-such", Q));
        assertEquals("[streamDone:10008]", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> events(new Chat().call("{bad"))));
        assertEquals("[streamDone:10005]", call(id, ""));
        assertEquals("[streamDone:10007]", call(id, ",'message':{'skillId':'2','query':'q'}"));
        assertEquals("[streamDone:10005]", call(id, ",'message':{'skillId':'1'}"));
        RequestContext.get().setCurrUserId(5202L);
        // This call runs last because switching to user 5202 changes the user for every call after
        // it; here 5202 calling on user 5201's session gives 20001.
        assertEquals("[streamDone:20001]", call(id, Q));
    }

    @Test
    void stopEndsTheStream() {
        Iterator<String> it = new Chat().call("{'sessionId':'" + id + "','message':{'query':'" + "abcd".repeat(1000) + "'}}");
        it.next();
        it.next();
        assertEquals("已停止", new GaiCosmicAppController().stopChat(JSON.parseObject("{'sessionId':'" + id + "'}", StopParams.class)).getData());
        String rest = events(it);
        // Each "chat:null" entry with its separator costs 11 characters, so the length bound caps
        // the events left after the stop at roughly 815.
        assertTrue(rest.endsWith("streamDone:0, waitingDone:null]") && rest.length() < 9000);
    }
}
