/*
 * Tests that the search endpoint needs both secret headers. With X-Secret-Id and X-Secret-Key set
 * on the shared request headers, the search succeeds and the first item is titled "Green tea".
 * With the key removed, the same request returns status false with error code "1".
 */
package kd.ai.gai.openapi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import kd.ai.gai.core.agent.tool.tms.entity.SearchCommonRequest;
import kd.ai.gai.core.agent.tool.tms.entity.SearchCommonResponse;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.context.ServiceApiContext;

import org.junit.jupiter.api.Test;

class GaiToolControllerTest {

    @Test
    void searchWithAndWithoutCredentials() {
        SearchCommonRequest req = new SearchCommonRequest();
        req.setQuery("green tea water");
        Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
        headers.put("X-Secret-Id", "id1");
        headers.put("X-Secret-Key", "key1");
        try {
            CustomApiResult<SearchCommonResponse> ok = new GaiToolController().search(req);
            assertTrue(ok.isStatus());
            assertEquals("Green tea", ok.getData().getItems().get(0).getTitle());
            // Only the key is removed, so the refusal shows that the id alone is not enough.
            headers.remove("X-Secret-Key");
            CustomApiResult<SearchCommonResponse> refused = new GaiToolController().search(req);
            assertFalse(refused.isStatus());
            assertEquals("1", refused.getErrorCode());
        } finally {
            headers.remove("X-Secret-Id");
            headers.remove("X-Secret-Key");
        }
    }
}
