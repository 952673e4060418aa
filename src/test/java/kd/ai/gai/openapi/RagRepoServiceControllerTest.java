/*
 * Checks that repo creation and search are refused with their own permission message until
 * granted. A grant on PERM_ADD alone then lets creation return a positive repo id, and changing
 * only the llm value makes creation fail with error code 10002.
 */
package kd.ai.gai.openapi;

import static org.junit.jupiter.api.Assertions.*;

import kd.ai.gai.core.domain.mservice.GaiRagSearchParams;
import kd.ai.gai.core.domain.mservice.GaiRepoCreateParams;
import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.junit.jupiter.api.Test;

class RagRepoServiceControllerTest {

    @Test
    void createRepoAndSearchNeedTheirGrants() {
        RequestContext.get().setCurrUserId(8801L);
        GaiRepoCreateParams params = new GaiRepoCreateParams();
        params.setName("api repo");
        params.setLlm("gai-embedding-large");
        RagRepoServiceController api = new RagRepoServiceController();
        assertEquals("无新增权限", api.createRepo(params).getMessage());
        assertEquals("无查询权限", api.search(new GaiRagSearchParams()).getMessage());
        // User 8801 has no admin grant, so this grant alone is what lets creation through.
        PermissionServiceHelper.grant(8801L, "gai_repo_info", RagRepoServiceController.PERM_ADD);
        assertTrue(api.createRepo(params).getData().getRepoId() > 0);
        params.setLlm("gai-chat-pro");
        assertEquals("10002", api.createRepo(params).getErrorCode());
        assertEquals(2, api.queryIndexMethod().getData().size());
    }
}
