/*
 * Checks that a failed engine result becomes a map holding the request id and the error's code and
 * message. The data entry is null because there is no data.
 */
package kd.ai.gai.core.api.mservice;

import java.util.Map;

import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.Result;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MserviceResultHelperTest {

    @Test
    void failedResultKeepsItsErrorAndRequestId() {
        Map<String, Object> failed = MserviceResultHelper.build("r1", Result.fail(Errors.LLM_TIMEOUT));
        assertEquals("r1", failed.get("requestId"));
        assertEquals(Errors.LLM_TIMEOUT.getCode(), failed.get("errCode"));
        assertEquals(Errors.LLM_TIMEOUT.getMessage(), failed.get("errMsg"));
        assertNull(failed.get("data"));
    }
}
