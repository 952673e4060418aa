/*
 * Exposes one AIGC-enhanced search endpoint. It hands the request body and two credential headers
 * to TmsSearchUtil.search and returns the response as success data. A KDBizException from the
 * search is logged with its stack trace and turned into a failure with BaseResult.FAILED and the
 * exception's message. Other exceptions are not caught here and propagate to the caller.
 */
package kd.ai.gai.openapi;

import java.io.Serializable;
import java.util.Map;

import kd.ai.gai.core.agent.tool.tms.entity.SearchCommonRequest;
import kd.ai.gai.core.agent.tool.tms.entity.SearchCommonResponse;
import kd.ai.gai.core.agent.tool.tms.util.TmsSearchUtil;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.ai.gai.core.trace.util.CommonUtil;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiHeader;
import kd.bos.openapi.common.custom.annotation.ApiHeaders;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.context.ServiceApiContext;

@ApiController(value = "gai", desc = "工具")
@ApiMapping(value = "/tool")
public class GaiToolController implements Serializable {

    private static final Log logger = LogFactory.getLog(GaiToolController.class);

    @ApiPostMapping(value = "/aigc/search", desc = "AIGC增强搜索")
    @ApiHeaders({
            // Both headers are read by exact name and passed on as they are. A header that is
            // absent reaches TmsSearchUtil as null, since this method does not check for it.
            @ApiHeader(name = "X-Secret-Id", desc = ""),
            @ApiHeader(name = "X-Secret-Key", desc = ""),
    })
    public CustomApiResult<@ApiResponseBody SearchCommonResponse> search(@ApiRequestBody SearchCommonRequest data) {
        SearchCommonResponse response;
        try {
            Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
            String secretId = headers.get("X-Secret-Id");
            String secretKey = headers.get("X-Secret-Key");
            response = TmsSearchUtil.search(data, secretId, secretKey);
            return CustomApiResult.success(response);
        } catch (KDBizException e) {
            // The full stack trace goes to the log; only the exception message is returned to the
            // client.
            logger.error(String.format("aigc search error : %s", CommonUtil.getStackTrace(e)));
            return CustomApiResult.fail(BaseResult.FAILED, e.getMessage());
        }
    }
}
