/*
 * Runs the RAG service end to end with JSON text requests and map responses. In the file flow, a
 * repo is created and a local file is added by URI. The test polls until indexing reports done,
 * then searches at two similarity thresholds and saves the hits as references. It then deletes the
 * file and the repo. In the database flow, a repo gets named groups whose chunks are added and
 * removed. The j helper turns each response map into a JSONObject for nested reads.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.domain.mservice.GaiRagSearchParams;
import kd.ai.gai.core.engine.json.JsonUtil;
import kd.ai.gai.core.enuz.repo.RepoServiceCallType;
import kd.ai.gai.core.rag.service.RagService;
import kd.ai.gai.core.service.RefrenceRelationService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GaiRagServiceImplTest {
    private final GaiRagServiceImpl rag = new GaiRagServiceImpl();

    /**
     * For a Map, JSON.toJSON yields a JSONObject, so the cast holds for every response map these
     * tests pass in.
     */
    private static JSONObject j(Map<String, Object> resp) {
        return (JSONObject) JSON.toJSON(resp);
    }

    @Test
    void fileRepoToSearchAndDelete(@TempDir Path dir) throws Exception {
        // The file text contains a form feed; the exact-match search below expects the sentence
        // without it, so the stored chunk must not keep it.
        Path tea = Files.writeString(dir.resolve("tea.txt"), "Green tea is brewed at eighty\f degrees for two minutes.");
        long repo = j(rag.createRepo("{\"name\":\"t\",\"llm\":\"gai-embedding-base\"}")).getLong("data");
        rag.addRepoFiles("{\"repoId\":" + repo + ",\"files\":[{\"name\":\"tea\",\"url\":\"" + tea.toUri() + "\"}]}");
        JSONObject file = null;
        // Indexing runs in the background. The loop polls up to 50 times at 100 ms, about five
        // seconds, and stops once the first file reports "done". If that never happens, file keeps
        // its last polled state and the chunkCount check fails.
        for (int i = 0; i < 50 && (file == null || !"done".equals(file.get("status"))); i++) {
            Thread.sleep(100);
            file = j(rag.queryRepoFilesInfo(repo)).getJSONArray("data").getJSONObject(0);
        }
        assertEquals(1, file.get("chunkCount"));
        // query is left unclosed, so each use appends a similarity value and the closing brace.
        String query = "{\"repoIds\":[" + repo + "],\"query\":\"green tea brewed at eighty degrees\",\"similarity\":";
        assertEquals("Green tea is brewed at eighty degrees for two minutes.", j(rag.search(query + "0}")).getJSONArray("data").getJSONObject(0).get("content"));
        // At a 0.99 threshold the single chunk no longer qualifies, and the service answers with
        // this errMsg instead of data.
        assertEquals("本次检索未找到符合条件的结果", rag.search(query + "0.99}").get("errMsg"));
        // Stores the hits as references under task "kn-t1", so the reference service can return
        // them grouped by file name, here "tea".
        RefrenceRelationService.saveRefrences("s", "kn-t1", RagService.search(RepoServiceCallType.MSERVICE, JsonUtil.fromJson(query + "0}", GaiRagSearchParams.class)));
        assertTrue(new GaiRefrenceServiceImpl().queryRefrenceDetailDatas("{\"taskId\":\"kn-t1\"}").contains("{\"tea\":[{"));
        rag.deleteRepoFiles("{\"repoId\":" + repo + ",\"fileIds\":[" + file.get("fileId") + "]}");
        // After the file is deleted the search still succeeds but returns an empty data array;
        // only after the repo itself is deleted does the search give errCode "10001".
        assertEquals(0, j(rag.search(query + "0}")).getJSONArray("data").size());
        assertEquals(true, rag.deleteRepoById(repo).get("data"));
        assertEquals("10001", rag.search(query + "0}").get("errCode"));
    }

    @Test
    void dbRepoGroupsAndChunks() {
        // createDBRepo nests the new repoId inside data, unlike createRepo, which returns the id
        // as data itself.
        long repo = j(rag.createDBRepo("{\"name\":\"staff\",\"llm\":\"gai-embedding-large\"}")).getJSONObject("data").getLong("repoId");
        String p = "{\"repoId\":" + repo;
        // groupIds maps each group name from the request to its new group id.
        JSONObject ids = j(rag.addDBRepoGroupDatas(p + ",\"groups\":{\"sales\":[\"Alice\"],\"dev\":[\"Carol\"]}}")).getJSONObject("data").getJSONObject("groupIds");
        rag.addDBRepoGroupChunks(p + ",\"groupId\":" + ids.get("sales") + ",\"chunks\":[\"Dan\",\"Eve\"]}");
        rag.delDBRepoGroupDatas(p + ",\"groupIds\":[" + ids.get("dev") + "]}");
        // The dev group has been deleted, so the only remaining group is sales: one initial chunk
        // plus two added chunks make three.
        JSONArray sales = j(rag.queryDBRepoGroupDatas(repo)).getJSONArray("data").getJSONObject(0).getJSONArray("chunkIds");
        assertEquals(3, sales.size());
        rag.delDBRepoChunkDatas(p + ",\"chunkIds\":[" + sales.get(0) + "]}");
        // Deleting the first chunk id leaves the other two in their previous order.
        assertEquals(sales.subList(1, 3), j(rag.queryDBRepoGroupDatas(repo)).getJSONArray("data").getJSONObject(0).getJSONArray("chunkIds"));
        // No repo here has id 42, so the lookup gives the same not-found code as a deleted repo.
        assertEquals("10001", rag.queryRepoInfo(42L).get("errCode"));
    }
}
