package kd.ai.gai.core.service.agent;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.domain.dto.agent.RestfulAPI;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * RESTful 工具。gai_tool 设置：url（接口地址），method（GET/POST/PUT/DELETE，空为 GET）。
 * 工具参数 GET 放查询串，其余作 JSON 请求体；响应为 JSON 时按 JSON 放入 data，否则为文本。
 */
public class RestfulAPIService {

    private static final Log logger = LogFactory.getLog(RestfulAPIService.class);
    private static final RestfulAPIService SERVICE = new RestfulAPIService();
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(10)).build();

    public static RestfulAPIService getService() {
        return SERVICE;
    }

    public BaseResult call(RestfulAPI api) {
        DynamicObject tool = BusinessDataServiceHelper.loadSingle(api.getToolId(), "gai_tool");
        if (tool == null) {
            return BaseResult.fail("tool is not exist");
        }
        return send(tool.getString("url"), tool.getString("method"), api.getToolParams());
    }

    static BaseResult send(String url, String method, Map<String, Object> params) {
        String m = StringUtils.isBlank(method) ? "GET" : method.trim().toUpperCase();
        boolean inQuery = "GET".equals(m);
        try {
            StringBuilder uri = new StringBuilder(url);
            if (inQuery && params != null && !params.isEmpty()) {
                char sep = url.contains("?") ? '&' : '?';
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    uri.append(sep).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
                    sep = '&';
                }
            }
            HttpRequest.BodyPublisher body = inQuery ? HttpRequest.BodyPublishers.noBody()
                    : HttpRequest.BodyPublishers.ofString(JSON.toJSONString(params == null ? new JSONObject() : params));
            HttpRequest req = HttpRequest.newBuilder(URI.create(uri.toString())).timeout(Duration.ofSeconds(60))
                    .header("Content-Type", "application/json").method(m, body).build();
            HttpResponse<String> resp = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
            logger.info("tool http {} {} -> {}", m, uri, resp.statusCode());
            if (resp.statusCode() >= 400) {
                return BaseResult.fail("HTTP " + resp.statusCode() + ": " + resp.body());
            }
            return new BaseResult(toData(resp.body()));
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.error("tool http call failed: " + url, e);
            return BaseResult.fail("call " + url + " failed: " + e);
        }
    }

    private static Object toData(String text) {
        try {
            return StringUtils.startsWithAny(text.trim(), "{", "[") ? JSON.parse(text) : text;
        } catch (RuntimeException e) {
            return text;
        }
    }
}
