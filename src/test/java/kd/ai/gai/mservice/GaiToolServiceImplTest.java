/*
 * Tests the tool call service against a local HTTP server, started once for the class on a free
 * loopback port. The server echoes each request, so the asserts can see how a tool turned its
 * parameters into a method, path, query and body. tool saves a gai_tool row from JSON, and call
 * wraps the toolId, a fixed chat session id and the params into the request text. The cases cover
 * a REST GET, OpenAPI operations chosen by operationId, an entity save followed by a query,
 * validation messages and an HTTP 500.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GaiToolServiceImplTest {

    static HttpServer server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes method, uri and body; /fail answers 500
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = new JSONObject().fluentPut("method", ex.getRequestMethod())
                    .fluentPut("uri", ex.getRequestURI().toString()).fluentPut("body", body).toJSONString().getBytes();
            // The declared length is out.length, which matches the bytes written next.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Each key of the JSON sets the gai_tool field of the same name; the method returns the
     * primary key that save assigns.
     */
    static long tool(String json) {
        DynamicObject row = new DynamicObject("gai_tool");
        JSONObject.parseObject(json).forEach(row::set);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return (Long) row.getPkValue();
    }

    static JSONObject call(long toolId, String params) {
        return JSONObject.parseObject(new GaiToolServiceImpl().call(
                "{\"toolId\":" + toolId + ",\"chatSessionId\":\"s1\",\"toolParams\":" + params + "}"));
    }

    @Test
    void restfulGet() {
        long id = tool("{\"tool_type\":\"restful_api\",\"url\":\"" + base + "/pets\",\"method\":\"get\"}");
        JSONObject data = call(id, "{\"kind\":\"cat\"}").getJSONObject("data");
        assertEquals("GET", data.getString("method"));
        // A GET sends its params as a query string: {"kind":"cat"} becomes /pets?kind=cat.
        assertEquals("/pets?kind=cat", data.getString("uri"));
    }

    @Test
    void openApiOperation() {
        // operations is a JSON string nested inside the row's JSON, hence the double escaping; it
        // maps each operationId to a path and a method.
        long id = tool("{\"tool_type\":\"third_openapi\",\"url\":\"" + base + "/\",\"operations\":"
                + "\"{\\\"addPet\\\":{\\\"path\\\":\\\"/pets\\\",\\\"method\\\":\\\"POST\\\"},"
                + "\\\"getPet\\\":{\\\"path\\\":\\\"/pets/{petId}\\\",\\\"method\\\":\\\"GET\\\"}}\"}");
        // operationId picks the operation and is not sent; the remaining params form the POST
        // body, {"name":"Tom"}.
        JSONObject data = call(id, "{\"operationId\":\"addPet\",\"name\":\"Tom\"}").getJSONObject("data");
        assertEquals("POST /pets", data.getString("method") + " " + data.getString("uri"));
        assertEquals("{\"name\":\"Tom\"}", data.getString("body"));
        // Worked: petId 5 fills {petId}, giving /pets/5, and the unused kind goes to the query.
        // The base URL's trailing slash and the path's leading slash yield a single slash in the
        // echoed uri.
        assertEquals("/pets/5?kind=cat", call(id, "{\"operationId\":\"getPet\",\"petId\":5,\"kind\":\"cat\"}").getJSONObject("data").getString("uri"));
        // An unknown operationId comes back as status false, while a missing operationId throws
        // (see validationErrors).
        assertFalse(call(id, "{\"operationId\":\"nope\"}").getBooleanValue("status"));
    }

    @Test
    void cosmicSaveThenQuery() {
        // The nanoTime suffix gives each run a fresh entity, so the query sees only the two rows
        // saved here.
        String form = "test_pet_" + System.nanoTime();
        long save = tool("{\"tool_type\":\"cosmic_action\",\"entity\":\"" + form + "\",\"action\":\"save\"}");
        long query = tool("{\"tool_type\":\"cosmic_action\",\"entity\":\"" + form + "\",\"action\":\"query\",\"fields\":\"id,name\"}");
        long petId = call(save, "{\"name\":\"Tom\",\"kind\":\"cat\"}").getJSONObject("data").getLongValue("id");
        call(save, "{\"name\":\"Rex\",\"kind\":\"dog\"}");
        // The query filters on kind, so only the cat row comes back; Rex is a dog. The fields
        // setting limits each row to id and name.
        JSONArray rows = call(query, "{\"kind\":\"cat\"}").getJSONArray("data");
        assertEquals(1, rows.size());
        assertEquals(petId, rows.getJSONObject(0).getLongValue("id"));
        assertEquals("Tom", rows.getJSONObject(0).getString("name"));
    }

    @Test
    void validationErrors() {
        long preset = tool("{\"tool_type\":\"agent_preset\"}");
        long openApi = tool("{\"tool_type\":\"third_openapi\",\"url\":\"" + base + "\"}");
        // Each case pairs a request text with a fragment the exception message must contain. The
        // cases are an empty request, no toolId, a toolId without toolParams, id -9 which no row
        // has, an agent_preset tool, and an OpenAPI tool called without an operationId.
        String[][] cases = {
                {"", "request parameter empty"},
                {"{\"toolParams\":{}}", "toolId error"},
                {"{\"toolId\":" + preset + "}", "toolParams error"},
                {"{\"toolId\":-9,\"toolParams\":{}}", "tool is not exist"},
                {"{\"toolId\":" + preset + ",\"toolParams\":{}}", "agent preset"},
                {"{\"toolId\":" + openApi + ",\"toolParams\":{}}", "operationId error"}};
        for (String[] c : cases) {
            KDBizException e = assertThrows(KDBizException.class, () -> new GaiToolServiceImpl().call(c[0]));
            // The actual message is passed as the failure text, so a mismatch shows what came
            // back.
            assertTrue(e.getMessage().contains(c[1]), e.getMessage());
        }
    }

    @Test
    void httpFailure() {
        JSONObject r = call(tool("{\"tool_type\":\"restful_api\",\"url\":\"" + base + "/fail\",\"method\":\"POST\"}"), "{}");
        assertFalse(r.getBooleanValue("status"));
        // A 500 reply is returned as status false with an errMsg starting "HTTP 500", not thrown.
        assertTrue(r.getString("errMsg").startsWith("HTTP 500"));
    }
}
