/*
 * Calling Prompt with a promptNumber but no other input must yield exactly one event, marked as
 * the end and carrying the COSMIC_APP_PARAMS_LESS error code.
 */
package kd.ai.gai.sse.chatservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.core.code.GaiErrorCode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PromptTest {

    @Test
    void missingInputGivesOneErrorEventAndTheStreamEnds() {
        List<String> events = new ArrayList<>();
        new Prompt().call("{\"promptNumber\":\"p1\"}").forEachRemaining(events::add);
        assertEquals(1, events.size());
        JSONObject event = JSON.parseObject(events.get(0));
        assertTrue(event.getBooleanValue("end"));
        assertEquals(GaiErrorCode.COSMIC_APP_PARAMS_LESS.getCode(), event.getString("errCode"));
    }
}
