/*
 * Sends tool calls over HTTP with one shared client and turns the reply into a BaseResult. call
 * looks up a tool record for its url and method and forwards the caller's parameters.
 * OpenAPIService also uses send after it has built a url from an operation. GET requests carry the
 * parameters in the query string, and other methods send them as a JSON body. Status codes of 400
 * or above and caught exceptions become failed results, and reply bodies that look like JSON are
 * parsed.
 */
package kd.ai.gai.core.service.agent;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.ai.gai.core.domain.dto.agent.RestfulAPI;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class RestfulAPIService {

    private static final Log logger = LogFactory.getLog(RestfulAPIService.class);
    /**
     * All calls share this client. It forces HTTP/1.1 and allows ten seconds to connect, while
     * each request separately allows sixty seconds overall.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(10)).build();

    public static RestfulAPIService getService() {
        return new RestfulAPIService();
    }

    public BaseResult call(RestfulAPI api) {
        DynamicObject tool = BusinessDataServiceHelper.loadSingle(api.getToolId(), "gai_tool");
        if (tool == null) {
            return BaseResult.fail("tool is not exist");
        }
        return send(tool.getString("url"), tool.getString("method"), api.getToolParams());
    }

    static BaseResult send(String url, String method, Map<String, Object> params) {
        // A blank method defaults to GET; any other method is trimmed and upper-cased, so " post"
        // becomes POST.
        String m = StringUtils.isBlank(method) ? "GET" : method.trim().toUpperCase();
        boolean inQuery = "GET".equals(m);
        try {
            String uri = url;
            if (inQuery && params != null && !params.isEmpty()) {
                // Keys and values are URL-encoded as UTF-8 and joined with &. They are appended
                // after & when the url already has a query, e.g. q = "a b" on "x?k=1" gives
                // "x?k=1&q=a+b".
                uri += (url.contains("?") ? "&" : "?") + params.entrySet().stream()
                        .map(e -> URLEncoder.encode(e.getKey(), UTF_8) + "="
                                + URLEncoder.encode(String.valueOf(e.getValue()), UTF_8))
                        .collect(Collectors.joining("&"));
            }
            // Non-GET methods always get a JSON body, which is "{}" when there are no parameters;
            // GET sends no body.
            HttpRequest.BodyPublisher body = inQuery ? HttpRequest.BodyPublishers.noBody()
                    : HttpRequest.BodyPublishers.ofString(JSON.toJSONString(params == null ? Map.of() : params));
            // The JSON content type header is set on every request, GET included.
            HttpRequest req = HttpRequest.newBuilder(URI.create(uri)).timeout(Duration.ofSeconds(60))
                    .header("Content-Type", "application/json").method(m, body).build();
            HttpResponse<String> resp = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
            // A status of 400 or more fails with the code and the raw body in the message; lower
            // codes count as success.
            if (resp.statusCode() >= 400) {
                return BaseResult.fail("HTTP " + resp.statusCode() + ": " + resp.body());
            }
            return new BaseResult(toData(resp.body()));
        } catch (Exception e) {
            // The interrupt flag is restored so the calling thread can still see the interruption
            // after the failure is returned.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.error("tool http call failed: " + url, e);
            return BaseResult.fail("call " + url + " failed: " + e);
        }
    }

    /**
     * Text that starts with { or [ after trimming is parsed as JSON. A parse failure, or any other
     * text, is returned as the raw string.
     */
    private static Object toData(String text) {
        try {
            return StringUtils.startsWithAny(text.trim(), "{", "[") ? JSON.parse(text) : text;
        } catch (RuntimeException e) {
            return text;
        }
    }
}
