/*
 * Tests the open API app controller: the assistant listing under the licence, how newSession picks
 * the client type, and a two-turn chat followed by feedback. Before each test it runs as user 5101
 * and, through GaiServiceImplTest.save, saves an assistant with a persona and a model plus a
 * process linked to it. session opens a session for that assistant and returns the Context cached
 * under the new session id.
 */
package kd.ai.gai.openapi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import com.alibaba.fastjson.JSON;
import kd.ai.gai.core.domain.dto.*;
import kd.ai.gai.core.engine.*;
import kd.ai.gai.mservice.GaiServiceImplTest;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.ModelGateway;
import org.junit.jupiter.api.*;

class GaiCosmicAppControllerTest {
    private final GaiCosmicAppController controller = new GaiCosmicAppController();

    @BeforeEach
    void data() {
        RequestContext.get().setCurrUserId(5101L);
        GaiServiceImplTest.save("gai_assistant {'id':95101,'persona':'p','llm':'gai-chat-pro'}",
                "gai_process {'id':95102,'assistant':95101,'blg':'FI'}");
    }

    private Context session(String clientType) {
        NewSessionParams params = JSON.parseObject("{'assistantId':95101}", NewSessionParams.class);
        params.setClientType(clientType);
        return FlowCacheData.getContext((String) controller.newSession(params).getData().get("sessionId"));
    }

    @Test
    void assistantsShowNoSkillThroughTheLicence() {
        // The saved assistant is listed, but under this licence it carries no desc key.
        assertFalse(controller.getAssistants().getData().stream()
                .filter(m -> m.get("id").equals(95101L)).findFirst().get().containsKey("desc"));
    }

    @Test
    void newSessionClientTypeFallbacks() {
        Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
        // Worked fallback: with no argument and no header the type is "cosmicPC"; with the
        // clientType header set and no argument, the header value is used; an explicit argument is
        // used ahead of both.
        assertEquals("cosmicPC", session(null).getClientType());
        headers.put("clientType", "COSMIC_APP");
        assertEquals("COSMIC_APP", session(null).getClientType());
        assertEquals("mobile", session("mobile").getClientType());
        // The header map comes from the shared request context, so the header is removed to keep
        // later sessions from picking it up.
        headers.remove("clientType");
    }

    @Test
    void chatTwoTurnsThenFeedback() {
        ChatParams params = JSON.parseObject("{'message':{'query':'one'}}", ChatParams.class);
        // The chat is addressed by the context's chatSessionId, not by the cache key that
        // newSession returned.
        params.setSessionId(session("web").getChatSessionId());
        Map<String, Object> first = controller.chat(params).getData();
        params.getMessage().setQuery("two");
        // The expected answer equals the latest query.
        assertEquals("two", controller.chat(params).getData().get("answer"));
        // persona, the first turn, the new question
        assertEquals("[p, one, one, two]", ModelGateway.lastMessages.stream().map(m -> m.get("content")).toList().toString());

        // Feedback targets the first turn's messageId; the id comes back as a string, so it is
        // converted to Long before the row is loaded.
        controller.feedback(JSON.parseObject("{'messageId':" + first.get("messageId") + ",'feedback':'like'}", FeedParams.class));
        DynamicObject message = BusinessDataServiceHelper.loadSingle(Long.valueOf((String) first.get("messageId")), "gai_chat_message");
        // The stored message for the first turn holds the query "one" and the feedback "like".
        assertEquals("one: like", message.getString("content") + ": " + message.getString("feedback"));
    }
}
