/*
 * Exposes knowledge schema management and structured-data search as string-based microservice
 * calls. Schema calls go to KnowledgeRepoServiceHelper's repo service, and the three schema
 * lookups share transToJsonStr to flatten a RepoSchemaDTO into fixed JSON keys. Search calls parse
 * their JSON argument, build a search parameter, call StructuredRepoServiceHelper and return the
 * result serialized as JSON. There is no try/catch here, so failures reach the caller as
 * exceptions.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.gai.core.domain.mservice.GaiSKVectorSearchParam;
import kd.ai.gai.core.engine.json.JsonUtil;
import kd.ai.gai.core.enuz.repo.SearchType;
import kd.ai.gai.core.search.dto.CreateRepoResDTO;
import kd.ai.gai.core.search.dto.RepoSchemaDTO;
import kd.ai.gai.core.search.helper.KnowledgeRepoServiceHelper;
import kd.ai.gai.core.search.helper.StructuredRepoServiceHelper;
import kd.ai.gai.core.search.index.param.structured.SearchStructuredDataParam;
import kd.ai.gai.core.search.index.param.structured.SearchTargetDataParam;
import kd.ai.gai.core.search.index.param.structured.SearchTargetDataResult;
import kd.ai.gai.core.search.index.param.structured.StructuredRowData;
import kd.ai.gai.core.search.param.schema.AddFieldParam;
import kd.ai.gai.core.search.param.schema.DelKnoSchemaParam;
import kd.ai.gai.core.search.param.schema.SaveKnoSchemaParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiSKServiceImpl implements GaiSKService {

    private static final Log logger = LogFactory.getLog(GaiSKServiceImpl.class);

    /**
     * Returns only the schema number of the saved schema, or null when the repo service returns no
     * result.
     */
    @Override
    public String saveSchema(String paramsJson) {
        SaveKnoSchemaParam saveKnoSchemaParam = JSON.parseObject(paramsJson, SaveKnoSchemaParam.class);
        CreateRepoResDTO createRepoResDTO = KnowledgeRepoServiceHelper.getRepoService().saveSchema(saveKnoSchemaParam);
        if (createRepoResDTO == null) {
            return null;
        }
        return createRepoResDTO.getSchemaNumber();
    }

    @Override
    public boolean schemaExist(String schemaNumber) {
       return KnowledgeRepoServiceHelper.getRepoService().schemaExist(schemaNumber);
    }

    /**
     * Wraps the bare schema number in a DelKnoSchemaParam, since the repo service takes a
     * parameter object rather than a string.
     */
    @Override
    public void delSchema(String schemaNumber) {
        DelKnoSchemaParam delKnoSchemaParam = new DelKnoSchemaParam();
        delKnoSchemaParam.setSchemaNumber(schemaNumber);
        KnowledgeRepoServiceHelper.getRepoService().delSchema(delKnoSchemaParam);
    }

    @Override
    public void addFieldToSchema(String paramsJson) {
        AddFieldParam addFieldParam = JSON.parseObject(paramsJson, AddFieldParam.class);
        KnowledgeRepoServiceHelper.getRepoService().addFieldToRepo(addFieldParam);
    }

    /**
     * This lookup and the two that follow differ only in the key used: schema number, repository
     * id or repository number. All three return null through transToJsonStr when no schema comes
     * back.
     */
    @Override
    public String getSchemaBySchemaNumber(String schemaNumber) {
        RepoSchemaDTO repoSchemaDTO = KnowledgeRepoServiceHelper.getRepoService().getSchemaBySchemaNumber(schemaNumber);
        return transToJsonStr(repoSchemaDTO);
    }

    @Override
    public String getSchemaByRepoId(Long repoId) {
        RepoSchemaDTO repoSchemaDTO = KnowledgeRepoServiceHelper.getRepoService().getSchemaByRepoId(repoId);
        return transToJsonStr(repoSchemaDTO);
    }

    @Override
    public String getSchemaByRepoNumber(String repoNumber) {
        RepoSchemaDTO repoSchemaDTO = KnowledgeRepoServiceHelper.getRepoService().getSchemaByRepoNum(repoNumber);
        return transToJsonStr(repoSchemaDTO);
    }

    /**
     * Copies eleven DTO fields into a map under fixed key names and serializes that map. The JSON
     * therefore carries exactly these keys rather than every property the DTO may have, and a null
     * DTO yields null instead of a JSON string.
     */
    private static String transToJsonStr(RepoSchemaDTO repoSchemaDTO) {
        if (repoSchemaDTO == null) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("vectorModel", repoSchemaDTO.getVectorModel());
        result.put("schemaNumber", repoSchemaDTO.getSchemaNumber());
        result.put("schemaName", repoSchemaDTO.getSchemaName());
        result.put("repoType", repoSchemaDTO.getRepoType());
        result.put("repoNumber", repoSchemaDTO.getRepoNumber());
        result.put("repoName", repoSchemaDTO.getRepoName());
        result.put("repoId", repoSchemaDTO.getRepoId());
        result.put("fields", repoSchemaDTO.getFields());
        result.put("dataSrcNumber", repoSchemaDTO.getDataSrcNumber());
        result.put("tokenizerType", repoSchemaDTO.getTokenizerType());
        result.put("external", repoSchemaDTO.getExternal());
        return JSON.toJSONString(result);
    }

    @Override
    public String search(String paramsJson) {
        // The JSON is read twice: first as a generic object, only to pull out repoSchemaNumber so
        // the schema can be resolved by number, and then below as the full search parameter.
        String repoSchemaNumber = JSON.parseObject(paramsJson).getString("repoSchemaNumber");
        RepoSchemaDTO repoSchemaDTO = KnowledgeRepoServiceHelper.getRepoService().getSchemaOrThrow(repoSchemaNumber);
        SearchStructuredDataParam searchStructuredDataParam = JSON.parseObject(paramsJson, SearchStructuredDataParam.class);
        // Any repoSchemaId the caller sent is replaced by the id resolved from the schema number,
        // so the search always targets the schema that number names.
        searchStructuredDataParam.setRepoSchemaId(repoSchemaDTO.getSchemaId());
        StructuredRowData search = StructuredRepoServiceHelper.search(searchStructuredDataParam);
        return JSON.toJSONString(search);
    }

    // 向量搜索
    @Override
    public String vectorSearch(String param) {
        // Schema number, query, topK and similarity come from one GaiSKVectorSearchParam. The
        // three search endpoints differ only in the SearchType given to the constructor and the
        // helper method they call.
        GaiSKVectorSearchParam vectorSearchParam  = JsonUtil.fromJson(param,GaiSKVectorSearchParam.class);
        SearchTargetDataParam searchTargetDataParam = new SearchTargetDataParam(vectorSearchParam.getRepoSchemaNumber(),
                vectorSearchParam.getQuery(),
                vectorSearchParam.getTopK(),
                vectorSearchParam.getSimilarity(),
                SearchType.VECTOR);
        List<SearchTargetDataResult> searchTargetDataResults = StructuredRepoServiceHelper.vectorSearch(searchTargetDataParam);
        return JsonUtil.toJson(searchTargetDataResults);
    }

    // 关键字搜索
    @Override
    public String keywordSearch(String param) {
        // Parsing and parameter building match vectorSearch except for SearchType.KEYWORD; the
        // results are serialized with JsonUtil.
        GaiSKVectorSearchParam vectorSearchParam  = JsonUtil.fromJson(param,GaiSKVectorSearchParam.class);
        SearchTargetDataParam searchTargetDataParam = new SearchTargetDataParam(vectorSearchParam.getRepoSchemaNumber(),
                vectorSearchParam.getQuery(),
                vectorSearchParam.getTopK(),
                vectorSearchParam.getSimilarity(),
                SearchType.KEYWORD);
        List<SearchTargetDataResult> searchTargetDataResults  = StructuredRepoServiceHelper.keywordSearch(searchTargetDataParam);
        return JsonUtil.toJson(searchTargetDataResults);
    }

    // 混合搜索
    @Override
    public String hybridSearch(String param) {
        // Builds the same parameter as keywordSearch and hands it to
        // StructuredRepoServiceHelper.hybridSearch, returning the results as JSON.
        GaiSKVectorSearchParam vectorSearchParam  = JsonUtil.fromJson(param,GaiSKVectorSearchParam.class);
        SearchTargetDataParam searchTargetDataParam = new SearchTargetDataParam(vectorSearchParam.getRepoSchemaNumber(),
                vectorSearchParam.getQuery(),
                vectorSearchParam.getTopK(),
                vectorSearchParam.getSimilarity(),
                SearchType.KEYWORD);
        List<SearchTargetDataResult> searchTargetDataResults = StructuredRepoServiceHelper.hybridSearch(searchTargetDataParam);
        return JsonUtil.toJson(searchTargetDataResults);
    }
}
