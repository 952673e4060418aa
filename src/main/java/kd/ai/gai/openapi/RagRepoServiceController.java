/*
 * Exposes knowledge-base operations as POST endpoints under /rag/repo: listing index (embedding)
 * methods, creating and deleting a repository, reading its info and file list, adding and deleting
 * files, and searching. Each endpoint except queryIndexMethod first checks a permission key
 * through hasPermission and returns a failed result straight away if the check is refused. It then
 * reads the X-Request-Id header and delegates to RagHelper or RagService, passing METHOD_DESC. Any
 * exception is turned into a failed CustomApiResult by buildErrorResult, so no endpoint throws.
 * Every endpoint except search then records its elapsed time and error code through
 * APIDetailService.insert under its own three-digit code.
 */
package kd.ai.gai.openapi;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.domain.dto.repo.GaiEmbeddingData;
import kd.ai.gai.core.domain.dto.repo.GaiRepoData;
import kd.ai.gai.core.domain.dto.repo.GaiRepoFileData;
import kd.ai.gai.core.domain.dto.repo.GaiRepoSearchData;
import kd.ai.gai.core.domain.mservice.GaiRagSearchParams;
import kd.ai.gai.core.domain.mservice.GaiRepoAddFileParams;
import kd.ai.gai.core.domain.mservice.GaiRepoCreateParams;
import kd.ai.gai.core.domain.mservice.GaiRepoDelFileParams;
import kd.ai.gai.core.domain.vo.RepoDataInfo;
import kd.ai.gai.core.enuz.repo.RepoServiceCallType;
import kd.ai.gai.core.helper.RagHelper;
import kd.ai.gai.core.rag.service.RagService;
import kd.ai.gai.core.service.APIDetailService;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.ai.gai.core.trace.util.PermUtils;
import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiHeader;
import kd.bos.openapi.common.custom.annotation.ApiHeaders;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.util.StringUtils;

/**
 * Stateless apart from static constants and the logger, so one instance can serve any number of
 * concurrent requests.
 */
@ApiController(value = "gai", desc = "RAG-知识库接口")
@ApiMapping("/rag/repo")
public class RagRepoServiceController implements Serializable {
    /**
     * Shared by all endpoints for permission-check info logs and, in buildErrorResult, for error
     * logs.
     */
    private static final Log logger = LogFactory.getLog(RagRepoServiceController.class);
    /**
     * Passed as the first argument of every RagHelper and RagService call in this class, so the
     * work done below is tagged as coming through OpenAPI.
     */
    private static final RepoServiceCallType METHOD_DESC = RepoServiceCallType.OPENAPI;
    //权限键：查询
    public static final String PERM_QUERY = "QXX0001";
    //权限键：新增
    public static final String PERM_ADD = "QXX0002";
    //权限键：删除
    public static final String PERM_DEL = "QXX0004";


    /**
     * Unlike the other endpoints, this one performs no permission check, so timing starts as soon
     * as the method is entered.
     */
    @ApiPostMapping(value = "/queryIndexMethod", desc = "查询可用索引方式（embedding 模型）接口")
    @ApiHeaders(@ApiHeader(name = "X-Request-Id", desc = "业务请求ID"))
    public CustomApiResult<@ApiResponseBody List<GaiEmbeddingData>> queryIndexMethod() {
        long startTime = System.currentTimeMillis();
        // If the caller omits X-Request-Id, get returns null, and that null is passed on to
        // RequestContext and to error logs unchanged.
        Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
        String requestId = headers.get("X-Request-Id");
        CustomApiResult result;
        try {
            // Set inside the try block, so a failure here is also caught and reported as a failed
            // result instead of escaping the endpoint.
            RequestContext.get().setRequestId(requestId);
            // The result list goes into the success result exactly as returned, with no check for
            // null or empty.
            List<GaiEmbeddingData> gaiEmbeddings = RagHelper.queryIndexMethod(METHOD_DESC);
            result = CustomApiResult.success(gaiEmbeddings);
        } catch (Exception e) {
            // Catching Exception means the timing record below is still written for failed calls.
            result = buildErrorResult(requestId, e);
        }

        // An empty error code is stored as "0". For example, a success result gives "0", while a
        // KDBizException carrying code "E1" gives "E1".
        String errCode = StringUtils.isEmpty(result.getErrorCode()) ? "0" : result.getErrorCode();
        // 保存接口耗时到接口详情表中
        APIDetailService.insert("009", System.currentTimeMillis() - startTime, errCode, "");
        // Returned after the detail record is written, so the insert call's time is not included
        // in the measured duration.
        return result;
    }


    /**
     * The permission check runs before startTime is taken, so a refused call returns early and
     * never reaches APIDetailService.
     */
    @ApiPostMapping(value = "/createRepo", desc = "创建问答知识库接口")
    @ApiHeaders(@ApiHeader(name = "X-Request-Id", desc = "业务请求ID"))
    public CustomApiResult<@ApiResponseBody RepoDataInfo> createRepo(@ApiRequestBody GaiRepoCreateParams createParams) {
        // 是否有新增知识库权限
        boolean flag = hasPermission(PERM_ADD);
        // Logs only whether the check passed; the request ID has not been read yet at this point.
        logger.info("OpenAPI 调用，createRepo，是否有新增知识库权限：{}", flag);
        if (!flag) {
            // Returns BaseResult.FAILED with a fixed message, which does not pass through
            // buildErrorResult and is not error-logged.
            return CustomApiResult.fail(BaseResult.FAILED, "无新增权限");
        }

        long startTime = System.currentTimeMillis();
        Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
        String requestId = headers.get("X-Request-Id");
        CustomApiResult result;
        try {
            // RequestContext is not given the request ID here, although the same header value is
            // still used if an error is logged.
            RepoDataInfo repoDataInfo = RagHelper.createRepo(METHOD_DESC, createParams);
            result = CustomApiResult.success(repoDataInfo);
        } catch (Exception e) {
            result = buildErrorResult(requestId, e);
        }

        // Same mapping as in queryIndexMethod; the insert below uses code "003" for this endpoint.
        String errCode = StringUtils.isEmpty(result.getErrorCode()) ? "0" : result.getErrorCode();
        // 保存接口耗时到接口详情表中
        APIDetailService.insert("003", System.currentTimeMillis() - startTime, errCode, "");
        return result;
    }



    /**
     * repoId is a primitive long, so whatever the framework binds arrives as a number that is
     * never null; no range check is made here before the lookup.
     */
    @ApiPostMapping(value = "/queryRepoInfo", desc = "查询知识库信息接口")
    @ApiHeaders(@ApiHeader(name = "X-Request-Id", desc = "业务请求ID"))
    public CustomApiResult<@ApiResponseBody GaiRepoData> queryRepoInfo(@ApiParam("知识库ID") long repoId) {
        // 是否有查询知识库权限
        boolean flag = hasPermission(PERM_QUERY);
        logger.info("OpenAPI 调用，queryRepoInfo，是否有查询知识库权限：{}", flag);
        if (!flag) {
            return CustomApiResult.fail(BaseResult.FAILED, "无查询权限");
        }

        long startTime = System.currentTimeMillis();
        Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
        String requestId = headers.get("X-Request-Id");
        CustomApiResult result;
        try {
            RequestContext.get().setRequestId(requestId);
            // Whatever RagHelper returns, including null, becomes the success payload.
            GaiRepoData gaiRepoData = RagHelper.queryRepoInfo(METHOD_DESC, repoId);
            result = CustomApiResult.success(gaiRepoData);
        } catch (Exception e) {
            result = buildErrorResult(requestId, e);
        }

        String errCode = StringUtils.isEmpty(result.getErrorCode()) ? "0" : result.getErrorCode();
        // 保存接口耗时到接口详情表中
        APIDetailService.insert("005", System.currentTimeMillis() - startTime, errCode, "");
        return result;
    }

    /**
     * Shares PERM_QUERY with queryRepoInfo and search, so one grant covers all three read
     * endpoints.
     */
    @ApiPostMapping(value = "/queryRepoFilesInfo", desc = "查询知识库文件列表信息接口")
    @ApiHeaders(@ApiHeader(name = "X-Request-Id", desc = "业务请求ID"))
    public CustomApiResult<@ApiResponseBody List<GaiRepoFileData>> queryRepoFilesInfo(@ApiParam("知识库ID") long repoId) {
        // 是否有查询知识库文件信息权限
        boolean flag = hasPermission(PERM_QUERY);
        logger.info("OpenAPI 调用，queryRepoFilesInfo，是否有查询知识库文件信息权限：{}", flag);
        if (!flag) {
            return CustomApiResult.fail(BaseResult.FAILED, "无查询权限");
        }

        long startTime = System.currentTimeMillis();
        Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
        String requestId = headers.get("X-Request-Id");
        CustomApiResult result;
        try {
            RequestContext.get().setRequestId(requestId);
            // The list is returned as is; an empty list is still a success with error code "0".
            List<GaiRepoFileData> repoFilesInfos = RagHelper.queryRepoFilesInfo(METHOD_DESC, repoId);
            result = CustomApiResult.success(repoFilesInfos);
        } catch (Exception e) {
            result = buildErrorResult(requestId, e);
        }

        String errCode = StringUtils.isEmpty(result.getErrorCode()) ? "0" : result.getErrorCode();
        // 保存接口耗时到接口详情表中
        APIDetailService.insert("004", System.currentTimeMillis() - startTime, errCode, "");
        return result;
    }


    /**
     * Requires PERM_ADD, the same key as createRepo.
     */
    @ApiPostMapping(value = "/addRepoFiles", desc = "新增知识库文件")
    @ApiHeaders(@ApiHeader(name = "X-Request-Id", desc = "业务请求ID"))
    public CustomApiResult<@ApiResponseBody Boolean> addRepoFiles(@ApiRequestBody GaiRepoAddFileParams params) {
        // 是否有新增知识库权限
        boolean flag = hasPermission(PERM_ADD);
        logger.info("OpenAPI 调用，addRepoFiles，是否有新增知识库权限：{}", flag);
        if (!flag) {
            return CustomApiResult.fail(BaseResult.FAILED, "无新增权限");
        }

        long startTime = System.currentTimeMillis();
        Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
        String requestId = headers.get("X-Request-Id");
        CustomApiResult result;
        try {
            // A false return from the helper still produces a success result, so the detail record
            // shows "0" and the caller must inspect the Boolean payload.
            boolean success = RagHelper.addRepoFiles(METHOD_DESC, params);
            result = CustomApiResult.success(success);
        } catch (Exception e) {
            result = buildErrorResult(requestId, e);
        }

        String errCode = StringUtils.isEmpty(result.getErrorCode()) ? "0" : result.getErrorCode();
        // 保存接口耗时到接口详情表中
        APIDetailService.insert("008", System.currentTimeMillis() - startTime, errCode, "");
        return result;
    }


    /**
     * Requires PERM_DEL, which is shared with deleteRepoFiles.
     */
    @ApiPostMapping(value = "/deleteRepoById", desc = "删除文本问答知识库接口")
    @ApiHeaders(@ApiHeader(name = "X-Request-Id", desc = "业务请求ID"))
    public CustomApiResult<@ApiResponseBody Boolean> deleteRepoById(@ApiParam("知识库ID") long repoId) {
        // 是否有删除知识库权限
        boolean flag = hasPermission(PERM_DEL);
        logger.info("OpenAPI 调用，deleteRepoById，是否有删除权限：{}", flag);
        if (!flag) {
            return CustomApiResult.fail(BaseResult.FAILED, "无删除权限");
        }

        long startTime = System.currentTimeMillis();
        Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
        String requestId = headers.get("X-Request-Id");
        CustomApiResult result;
        try {
            RequestContext.get().setRequestId(requestId);
            // As with addRepoFiles, a false value is reported as a successful call carrying false
            // and not as an error code.
            boolean success = RagHelper.deleteRepoById(METHOD_DESC, repoId);
            result = CustomApiResult.success(success);
        } catch (Exception e) {
            result = buildErrorResult(requestId, e);
        }

        String errCode = StringUtils.isEmpty(result.getErrorCode()) ? "0" : result.getErrorCode();
        // 保存接口耗时到接口详情表中
        APIDetailService.insert("006", System.currentTimeMillis() - startTime, errCode, "");
        return result;
    }

    /**
     * The request body goes to RagHelper unvalidated, and any error it raises is mapped by
     * buildErrorResult.
     */
    @ApiPostMapping(value = "/deleteRepoFiles", desc = "删除知识库文本列表文件接口")
    @ApiHeaders(@ApiHeader(name = "X-Request-Id", desc = "业务请求ID"))
    public CustomApiResult<@ApiResponseBody Boolean> deleteRepoFiles(@ApiRequestBody GaiRepoDelFileParams params) {
        // 是否有删除知识库权限
        boolean flag = hasPermission(PERM_DEL);
        logger.info("OpenAPI 调用，deleteRepoFiles，是否有删除权限：{}", flag);
        if (!flag) {
            return CustomApiResult.fail(BaseResult.FAILED, "无删除权限");
        }

        long startTime = System.currentTimeMillis();
        Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
        String requestId = headers.get("X-Request-Id");
        CustomApiResult result;
        try {
            RequestContext.get().setRequestId(requestId);
            // The detail record written below uses code "007" regardless of whether the payload is
            // true or false.
            boolean success = RagHelper.deleteRepoFiles(METHOD_DESC, params);
            result = CustomApiResult.success(success);
        } catch (Exception e) {
            result = buildErrorResult(requestId, e);
        }

        String errCode = StringUtils.isEmpty(result.getErrorCode()) ? "0" : result.getErrorCode();
        // 保存接口耗时到接口详情表中
        APIDetailService.insert("007", System.currentTimeMillis() - startTime, errCode, "");
        return result;
    }

    /**
     * No startTime is taken and no APIDetailService record is written, so search calls are not
     * timed the way the other endpoints are.
     */
    @ApiPostMapping(value = "/search", desc = "知识库检索接口")
    @ApiHeaders(@ApiHeader(name = "X-Request-Id", desc = "业务请求ID"))
    public CustomApiResult<@ApiResponseBody List<GaiRepoSearchData>> search(@ApiRequestBody GaiRagSearchParams params) {
        // 是否有查询知识库权限
        boolean flag = hasPermission(PERM_QUERY);
        logger.info("OpenAPI 调用，search，是否有查询知识库权限：{}", flag);
        if (!flag) {
            return CustomApiResult.fail(BaseResult.FAILED, "无查询权限");
        }

        Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
        String requestId = headers.get("X-Request-Id");
        CustomApiResult result;
        try {
            RequestContext.get().setRequestId(requestId);
            // Goes to RagService instead of RagHelper, while still passing METHOD_DESC.
            List<GaiRepoSearchData> dataList = RagService.search(METHOD_DESC, params);
            result = CustomApiResult.success(dataList);
            // The null test comes first, so size() is never called on null. A null or empty list
            // keeps the success status, and only the message is replaced.
            if (dataList == null || dataList.size() <= 0) {
                result.setMessage("本次检索未找到符合条件的结果");
            }
        } catch (Exception e) {
            // Replaces the result variable, so a message set earlier is discarded when an
            // exception is caught.
            result = buildErrorResult(requestId, e);
        }

        return result;
    }


    /**
     * Chooses the error code and message: a KDBizException that carries an ErrorCode keeps that
     * code and message. A KDBizException without one, or any other exception, gets the generic
     * OPENAPI_RAG_REPO_PARAMS_ERR code and message. For example, a NullPointerException becomes
     * OPENAPI_RAG_REPO_PARAMS_ERR, not a distinct error.
     */
    private CustomApiResult buildErrorResult(String requestId, Exception e) {
        CustomApiResult result;
        if (e instanceof KDBizException) {
            ErrorCode errorCode = ((KDBizException) e).getErrorCode();
            // Guards against a KDBizException whose getErrorCode returns null, which would
            // otherwise fail on getCode.
            if (Objects.nonNull(errorCode)) {
                result = CustomApiResult.fail(errorCode.getCode(), errorCode.getMessage());
            } else {
                result = CustomApiResult.fail(GaiErrorCode.OPENAPI_RAG_REPO_PARAMS_ERR.getCode(), GaiErrorCode.OPENAPI_RAG_REPO_PARAMS_ERR.getMsg());
            }
        } else {
            result = CustomApiResult.fail(GaiErrorCode.OPENAPI_RAG_REPO_PARAMS_ERR.getCode(), GaiErrorCode.OPENAPI_RAG_REPO_PARAMS_ERR.getMsg());
        }
        // Logs the serialized result next to the request ID and passes the exception as the last
        // argument, so the original cause stays in the log even though the caller only sees the
        // mapped code.
        logger.error("【GPT-OpenAPI接口】异常，requestId:{},errMsg:{}", requestId, JSON.toJSONString(result), e);
        return result;
    }


    /**
     * Every permission check in this class goes through here against the same entity key
     * "gai_repo_info", so the three permission keys only differ in which action they check.
     */
    private static boolean hasPermission(String permKey) {
        return PermUtils.hasPermission(permKey, "gai_repo_info");
    }

}
