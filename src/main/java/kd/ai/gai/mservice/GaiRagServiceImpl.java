/*
 * Exposes knowledge-repository operations as microservice endpoints that each return a response
 * map: creating repositories from files or database data, querying them, adding and deleting
 * files, groups and chunks, and searching. Every endpoint runs the same sequence. It builds a
 * fresh request id and stores it on the current RequestContext, deserializes the JSON argument
 * where there is one, and delegates to RagHelper or RagService tagged with METHOD_DESC. It then
 * wraps the result with MserviceResultHelper.buildOk. Any Throwable is caught and turned into an
 * error map by buildErrorResult, so callers always get a map back, never an exception.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.domain.dto.repo.GaiEmbeddingData;
import kd.ai.gai.core.domain.dto.repo.GaiRepoData;
import kd.ai.gai.core.domain.dto.repo.GaiRepoFileData;
import kd.ai.gai.core.domain.dto.repo.GaiRepoGroupData;
import kd.ai.gai.core.domain.dto.repo.GaiRepoSearchData;
import kd.ai.gai.core.domain.mservice.GaiDBRepoAddGroupChunkDataParams;
import kd.ai.gai.core.domain.mservice.GaiDBRepoDelChunkParams;
import kd.ai.gai.core.domain.mservice.GaiRagSearchParams;
import kd.ai.gai.core.domain.mservice.GaiRepoAddFileParams;
import kd.ai.gai.core.domain.mservice.GaiRepoAddGroupDataParams;
import kd.ai.gai.core.domain.mservice.GaiRepoCreateDBParams;
import kd.ai.gai.core.domain.mservice.GaiRepoCreateParams;
import kd.ai.gai.core.domain.mservice.GaiRepoDelFileParams;
import kd.ai.gai.core.domain.mservice.GaiRepoDelGroupParams;
import kd.ai.gai.core.domain.vo.AddRepoGroupDatasVO;
import kd.ai.gai.core.domain.vo.RepoDataInfo;
import kd.ai.gai.core.engine.json.JsonUtil;
import kd.ai.gai.core.enuz.repo.RepoServiceCallType;
import kd.ai.gai.core.helper.RagHelper;
import kd.ai.gai.core.rag.service.RagService;
import kd.ai.gai.util.GaiMServiceUtils;
import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiRagServiceImpl implements GaiRagService {
    private static final Log logger = LogFactory.getLog(GaiRagServiceImpl.class);
    /**
     * 调用方法 应用标识
     */
    private static final RepoServiceCallType METHOD_DESC = RepoServiceCallType.MSERVICE;

    /**
     * Only the new repository's id is converted and returned, not the whole RepoDataInfo;
     * createDBRepo, by contrast, returns the full object.
     */
    @Override
    public Map<String,Object> createRepo(String paramsJson) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            // Setting the id inside the try means a failure here or in the JSON parse below still
            // reaches buildErrorResult and is reported under the same id. The helpers then run
            // with this id already on the request context.
            RequestContext.get().setRequestId(requestId);
            GaiRepoCreateParams params = JsonUtil.fromJson(paramsJson, GaiRepoCreateParams.class);
            RepoDataInfo repo = RagHelper.createRepo(METHOD_DESC, params);
            Object convertResult = GaiMServiceUtils.pojoToObject(repo.getRepoId());
            resp = MserviceResultHelper.buildOk(requestId, convertResult);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * Takes the repository id as a plain long instead of JSON, so there is no parse step. The
     * GaiRepoData DTO is passed through pojoToObject before being wrapped in the ok response.
     */
    @Override
    public Map<String,Object> queryRepoInfo(long repoId) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            GaiRepoData repoDTO = RagHelper.queryRepoInfo(METHOD_DESC, repoId);
            Object convertResult = GaiMServiceUtils.pojoToObject(repoDTO);
            resp = MserviceResultHelper.buildOk(requestId, convertResult);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }


    /**
     * Returns the repository's file records as a converted list; whatever list RagHelper returns
     * is what the caller sees.
     */
    @Override
    public Map<String,Object> queryRepoFilesInfo(long repoId) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            List<GaiRepoFileData> repoFilesInfos = RagHelper.queryRepoFilesInfo(METHOD_DESC, repoId);
            Object convertResult = GaiMServiceUtils.pojoToObject(repoFilesInfos);
            resp = MserviceResultHelper.buildOk(requestId, convertResult);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * Needs no repository id; it lists the GaiEmbeddingData entries RagHelper exposes, converted
     * for the response.
     */
    @Override
    public Map<String,Object> queryIndexMethod() {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            List<GaiEmbeddingData> gaiEmbeddings = RagHelper.queryIndexMethod(METHOD_DESC);
            Object convertResult = GaiMServiceUtils.pojoToObject(gaiEmbeddings);
            resp = MserviceResultHelper.buildOk(requestId, convertResult);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * The boolean from RagHelper goes into the ok response without pojoToObject, so a false result
     * still comes back as a success envelope carrying false. Only a thrown failure produces an
     * error map.
     */
    @Override
    public Map<String,Object> addRepoFiles(String paramsJson) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            GaiRepoAddFileParams params = JsonUtil.fromJson(paramsJson, GaiRepoAddFileParams.class);
            boolean success = RagHelper.addRepoFiles(METHOD_DESC, params);
            resp = MserviceResultHelper.buildOk(requestId, success);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * Parses database-repository creation parameters and returns the whole converted RepoDataInfo,
     * unlike createRepo, which returns only the id.
     */
    @Override
    public Map<String,Object> createDBRepo(String paramsJson) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            GaiRepoCreateDBParams params = JsonUtil.fromJson(paramsJson, GaiRepoCreateDBParams.class);

            RepoDataInfo repo = RagHelper.createRepoByDatabase(METHOD_DESC, params);
            Object convertResult = GaiMServiceUtils.pojoToObject(repo);
            resp = MserviceResultHelper.buildOk(requestId, convertResult);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * Like the other boolean endpoints, a false from RagHelper is still reported through buildOk;
     * only exceptions become errors.
     */
    @Override
    public Map<String,Object> deleteRepoById(long repoId) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            boolean success = RagHelper.deleteRepoById(METHOD_DESC, repoId);
            resp = MserviceResultHelper.buildOk(requestId, success);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    @Override
    public Map<String,Object> deleteRepoFiles(String paramsJson) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            GaiRepoDelFileParams params = JsonUtil.fromJson(paramsJson, GaiRepoDelFileParams.class);
            boolean success = RagHelper.deleteRepoFiles(METHOD_DESC, params);
            resp = MserviceResultHelper.buildOk(requestId, success);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * Delegates to RagHelper.queryRepoGroupDatasInfo and converts the returned group list for the
     * response.
     */
    @Override
    public Map<String,Object> queryDBRepoGroupDatas(long repoId) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            List<GaiRepoGroupData> repoGroupDatas = RagHelper.queryRepoGroupDatasInfo(METHOD_DESC, repoId);
            Object convertResult = GaiMServiceUtils.pojoToObject(repoGroupDatas);
            resp = MserviceResultHelper.buildOk(requestId, convertResult);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * The AddRepoGroupDatasVO is handed to buildOk as is, without the pojoToObject conversion the
     * query endpoints apply.
     */
    @Override
    public Map<String,Object> addDBRepoGroupDatas(String paramsJson) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            GaiRepoAddGroupDataParams params = JsonUtil.fromJson(paramsJson, GaiRepoAddGroupDataParams.class);
            AddRepoGroupDatasVO addRepoGroupDatasVO = RagHelper.addRepoGroupDatas(METHOD_DESC, params);
            resp = MserviceResultHelper.buildOk(requestId, addRepoGroupDatasVO);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * Chunk data for existing groups is added through RagHelper.addRepoGroupChunkDatas; the
     * boolean result is returned unconverted.
     */
    @Override
    public Map<String,Object> addDBRepoGroupChunks(String paramsJson) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            GaiDBRepoAddGroupChunkDataParams params = JsonUtil.fromJson(paramsJson, GaiDBRepoAddGroupChunkDataParams.class);
            boolean success = RagHelper.addRepoGroupChunkDatas(METHOD_DESC, params);
            resp = MserviceResultHelper.buildOk(requestId, success);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * Group deletion parameters come from JSON; the boolean from RagHelper.deleteRepoGroupDatas is
     * returned inside an ok response.
     */
    @Override
    public Map<String,Object> delDBRepoGroupDatas(String paramsJson) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            GaiRepoDelGroupParams params = JsonUtil.fromJson(paramsJson, GaiRepoDelGroupParams.class);
            boolean success = RagHelper.deleteRepoGroupDatas(METHOD_DESC, params);
            resp = MserviceResultHelper.buildOk(requestId, success);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * Chunk deletion follows the same parse, delegate and wrap steps as group deletion, with a
     * boolean result.
     */
    @Override
    public Map<String,Object> delDBRepoChunkDatas(String paramsJson){
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            GaiDBRepoDelChunkParams params = JsonUtil.fromJson(paramsJson, GaiDBRepoDelChunkParams.class);
            boolean success = RagHelper.deleteDBRepoChunkDatas(METHOD_DESC, params);
            resp = MserviceResultHelper.buildOk(requestId, success);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * Searching goes through RagService.search directly rather than RagHelper, with the same
     * METHOD_DESC tag.
     */
    @Override
    public Map<String,Object> search(String paramsJson) {
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);
            GaiRagSearchParams searchParams = JsonUtil.fromJson(paramsJson, GaiRagSearchParams.class);
            List<GaiRepoSearchData> datas = RagService.search(METHOD_DESC, searchParams);
            // A null or empty result still yields an ok response, but the raw list, possibly null,
            // is sent unconverted along with a message that nothing matched. For example, three
            // hits are converted and returned with no message, while zero hits return the empty
            // list plus that message.
            if(datas != null && datas.size()>0){
                Object convertResult = GaiMServiceUtils.pojoToObject(datas);
                resp = MserviceResultHelper.buildOk(requestId, convertResult);
            }else{
                resp = MserviceResultHelper.buildOk(requestId,datas,"本次检索未找到符合条件的结果");
            }
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }
        return resp;
    }

    /**
     * A KDException that carries an ErrorCode keeps that code in the error map. A KDException
     * without one, and any other Throwable (Errors included, since every caller catches
     * Throwable), falls back to RAG_REPO_PARAMS_ERR.
     */
    private Map<String, Object> buildErrorResult(String requestId, Throwable e) {
        Map<String, Object> resp;
        if (e instanceof KDException) {
            ErrorCode errorCode = ((KDException) e).getErrorCode();
            if (Objects.nonNull(errorCode)) {
                resp = MserviceResultHelper.buildErr(requestId, errorCode);
            } else {
                resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.RAG_REPO_PARAMS_ERR);
            }
        } else {
            resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.RAG_REPO_PARAMS_ERR);
        }
        // The finished response map is serialized into the log entry, so the logged error matches
        // exactly what the caller receives, and the Throwable is passed along with it.
        logger.error("【GPT-微服务接口】异常，requestId:{},errMsg:{}", requestId, JSON.toJSONString(resp),e);
        return resp;
    }
}
