/*
 * Runs a web search through WebSearch and turns its JSON reply into a SearchCommonResponse. The
 * request is checked first, then the count is defaulted. A reply carrying an error key is logged
 * and rethrown as a KDBizException; otherwise its results array becomes the item list.
 */
package kd.ai.gai.core.agent.tool.tms.util;

import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.agent.tool.tms.entity.SearchCommonRequest;
import kd.ai.gai.core.agent.tool.tms.entity.SearchCommonResponse;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

import standin.WebSearch;

public class TmsSearchUtil {
    private static final Log logger = LogFactory.getLog(TmsSearchUtil.class);

    public static SearchCommonResponse search(SearchCommonRequest request, String secretId, String secretKey) {
        // A null request or a blank query (empty or whitespace only) fails before any remote call
        // is made.
        if (request == null || StringUtils.isBlank(request.getQuery())) {
            throw new KDBizException("search query is empty");
        }
        // Zero or negative counts become 5: a count of -2 asks for 5 results, while a count of 3
        // asks for 3.
        int count = request.getCount() > 0 ? request.getCount() : 5;
        JSONObject resp = JSONObject.parseObject(WebSearch.search(secretId, secretKey, request.getQuery(), count));
        // An error key means the search was refused, and its message goes to both the log and the
        // thrown exception.
        if (resp.containsKey("error")) {
            logger.warn("web search refused: {}", resp.getString("error"));
            throw new KDBizException("web search failed: " + resp.getString("error"));
        }
        SearchCommonResponse result = new SearchCommonResponse();
        result.setQuery(request.getQuery());
        result.setItems(resp.getJSONArray("results").toJavaList(SearchCommonResponse.Item.class));
        return result;
    }
}
