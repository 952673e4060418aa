/*
 * Knowledge repository operations for two kinds of repo: "file" repos hold documents that are
 * parsed later, and "db" repos hold named groups of text chunks. Each operation first validates
 * its input with callType.check, which throws the call type's parameter error. Most then load the
 * repo through RepoService.getRepo and, via repo(), require the right kind. Rows are written with
 * SaveServiceHelper and removed with DeleteServiceHelper, and new work goes to RepoDispatchService
 * for parsing or embedding with the repo's model.
 */
package kd.ai.gai.core.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.EnumUtils;

import kd.ai.gai.core.domain.dto.repo.*;
import kd.ai.gai.core.domain.mservice.*;
import kd.ai.gai.core.domain.vo.AddRepoGroupDatasVO;
import kd.ai.gai.core.domain.vo.RepoDataInfo;
import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.enuz.repo.RepoChunkStrategy;
import kd.ai.gai.core.enuz.repo.RepoServiceCallType;
import kd.ai.gai.core.rag.service.RepoDispatchService;
import kd.ai.gai.core.service.ChunkService;
import kd.ai.gai.core.service.RepoService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** 缺参的空指针由调用方按参数错误返回 */
public class RagHelper {

    /**
     * Lists only active embedding models as number and name pairs, here EMBEDDING_BASE and
     * EMBEDDING_LARGE.
     */
    public static List<GaiEmbeddingData> queryIndexMethod(RepoServiceCallType callType) {
        return Arrays.stream(LLM.values()).filter(llm -> llm.isActive() && llm.getModelType() == LLM.ModelType.EMBEDDING)
                .map(llm -> new GaiEmbeddingData(llm.getNumber(), llm.getName())).toList();
    }

    public static RepoDataInfo createRepo(RepoServiceCallType callType, GaiRepoCreateParams params) {
        // A missing strategy defaults to MEDIUM. A given one must match a constant name exactly,
        // so "medium" fails the check.
        String strategy = params.getChunkStrategy() == null ? RepoChunkStrategy.MEDIUM.name() : params.getChunkStrategy();
        callType.check(EnumUtils.isValidEnum(RepoChunkStrategy.class, strategy), "chunkStrategy");
        return saveRepo(callType, params.getName(), params.getLlm(), strategy, "file");
    }

    public static RepoDataInfo createRepoByDatabase(RepoServiceCallType callType, GaiRepoCreateDBParams params) {
        // Database repos store an empty chunk strategy.
        return saveRepo(callType, params.getName(), params.getLlm(), "", "db");
    }

    /**
     * The name must not be blank, and llm must equal the number of an active embedding model, e.g.
     * "gai-embedding-base" passes and "gai-chat-pro" fails.
     */
    private static RepoDataInfo saveRepo(RepoServiceCallType callType, String name, String llm, String strategy, String type) {
        callType.check(!StringUtils.isBlank(name), "name");
        callType.check(queryIndexMethod(callType).stream().anyMatch(e -> e.getNumber().equals(llm)), "llm");
        DynamicObject repo = new DynamicObject("gai_repo_info");
        repo.set("name", name);
        repo.set("llm", llm);
        repo.set("chunkstrategy", strategy);
        repo.set("type", type);
        SaveServiceHelper.save(new DynamicObject[]{repo});
        // The id is read back from the row after the save.
        return new RepoDataInfo(repo.getLong("id"), name);
    }

    /**
     * No kind check, so this works for file and db repos alike.
     */
    public static GaiRepoData queryRepoInfo(RepoServiceCallType callType, long repoId) {
        DynamicObject repo = RepoService.getRepo(callType, repoId);
        return new GaiRepoData(repoId, repo.getString("name"), repo.getString("llm"), repo.getString("chunkstrategy"), repo.getString("type"));
    }

    public static List<GaiRepoFileData> queryRepoFilesInfo(RepoServiceCallType callType, long repoId) {
        repo(callType, repoId, "file");
        return QueryServiceHelper.query("gai_repo_file", "*", byRepo(repoId)).stream()
                .map(f -> new GaiRepoFileData(f.getLong("id"), f.getString("name"), f.getString("status"), f.getInt("chunkcount"))).toList();
    }

    /**
     * Every entry is checked before anything is saved, so one entry missing its url or name
     * rejects the whole batch.
     */
    public static boolean addRepoFiles(RepoServiceCallType callType, GaiRepoAddFileParams params) {
        repo(callType, params.getRepoId(), "file");
        List<DynamicObject> rows = new ArrayList<>();
        for (GaiRepoAddFileParams.FileInfo info : params.getFiles()) {
            callType.check(StringUtils.isNotEmpty(info.getUrl()) && StringUtils.isNotEmpty(info.getName()), "files");
            DynamicObject file = row("gai_repo_file", params.getRepoId(), info.getName());
            file.set("url", info.getUrl());
            file.set("status", "parsing");
            rows.add(file);
        }
        // All rows are saved in one call; only then are parse tasks queued, using the id each row
        // has after the save.
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        rows.forEach(file -> RepoDispatchService.addParseTask(file.getLong("id"), file.getString("url")));
        return true;
    }

    /**
     * getRepo is called for its check alone. Chunks, files and groups are deleted before the repo
     * row, and the result is true only when the repo row itself was deleted.
     */
    public static boolean deleteRepoById(RepoServiceCallType callType, long repoId) {
        RepoService.getRepo(callType, repoId);
        for (String entity : new String[]{"gai_repo_chunk", "gai_repo_file", "gai_repo_group"}) {
            DeleteServiceHelper.delete(entity, byRepo(repoId));
        }
        return DeleteServiceHelper.delete("gai_repo_info", new QFilter[]{new QFilter("id", "=", repoId)}) > 0;
    }

    public static boolean deleteRepoFiles(RepoServiceCallType callType, GaiRepoDelFileParams params) {
        repo(callType, params.getRepoId(), "file");
        // Both deletes are limited to this repo, so ids from another repo are untouched. Chunks go
        // first, matched by their file field, and the result reports whether any file row was
        // deleted.
        DeleteServiceHelper.delete("gai_repo_chunk", in(params.getRepoId(), "file", params.getFileIds()));
        return DeleteServiceHelper.delete("gai_repo_file", in(params.getRepoId(), "id", params.getFileIds())) > 0;
    }

    /**
     * Runs one chunk query per group, ordered by id ascending, so N groups cost N + 1 queries.
     */
    public static List<GaiRepoGroupData> queryRepoGroupDatasInfo(RepoServiceCallType callType, long repoId) {
        repo(callType, repoId, "db");
        return QueryServiceHelper.query("gai_repo_group", "*", byRepo(repoId)).stream()
                .map(g -> new GaiRepoGroupData(g.getLong("id"), g.getString("name"),
                        QueryServiceHelper.query("gai_repo_chunk", "id", in(repoId, "group", List.of(g.getPkValue())), "id asc")
                                .stream().map(c -> c.getLong("id")).toList()))
                .toList();
    }

    /**
     * Each group is saved on its own so its id exists before its chunks are inserted. The
     * LinkedHashMap keeps the request's group order, embedding is dispatched once for all new
     * chunks, and the count is the total of what insertGroupChunks returned.
     */
    public static AddRepoGroupDatasVO addRepoGroupDatas(RepoServiceCallType callType, GaiRepoAddGroupDataParams params) {
        DynamicObject repo = repo(callType, params.getRepoId(), "db");
        Map<String, Long> groupIds = new LinkedHashMap<>();
        List<DynamicObject> chunks = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : params.getGroups().entrySet()) {
            DynamicObject group = row("gai_repo_group", params.getRepoId(), entry.getKey());
            SaveServiceHelper.save(new DynamicObject[]{group});
            groupIds.put(entry.getKey(), group.getLong("id"));
            chunks.addAll(ChunkService.insertGroupChunks(params.getRepoId(), group.getLong("id"), entry.getValue()));
        }
        RepoDispatchService.embed(repo.getString("llm"), chunks);
        return new AddRepoGroupDatasVO(groupIds, chunks.size());
    }

    public static boolean addRepoGroupChunkDatas(RepoServiceCallType callType, GaiDBRepoAddGroupChunkDataParams params) {
        DynamicObject repo = repo(callType, params.getRepoId(), "db");
        // The group must belong to this repo; otherwise the groupId parameter error is thrown.
        callType.check(QueryServiceHelper.queryOne("gai_repo_group", "id", in(params.getRepoId(), "id", List.of(params.getGroupId()))) != null, "groupId");
        RepoDispatchService.embed(repo.getString("llm"), ChunkService.insertGroupChunks(params.getRepoId(), params.getGroupId(), params.getChunks()));
        return true;
    }

    /**
     * Chunks of the groups are deleted before the groups; the result reports whether any group row
     * was deleted.
     */
    public static boolean deleteRepoGroupDatas(RepoServiceCallType callType, GaiRepoDelGroupParams params) {
        repo(callType, params.getRepoId(), "db");
        DeleteServiceHelper.delete("gai_repo_chunk", in(params.getRepoId(), "group", params.getGroupIds()));
        return DeleteServiceHelper.delete("gai_repo_group", in(params.getRepoId(), "id", params.getGroupIds())) > 0;
    }

    public static boolean deleteDBRepoChunkDatas(RepoServiceCallType callType, GaiDBRepoDelChunkParams params) {
        repo(callType, params.getRepoId(), "db");
        // Limited to this repo; the result reports whether any chunk row was deleted.
        return DeleteServiceHelper.delete("gai_repo_chunk", in(params.getRepoId(), "id", params.getChunkIds())) > 0;
    }

    /**
     * Throws the type parameter error when the repo's kind differs, e.g. a file operation on a db
     * repo.
     */
    private static DynamicObject repo(RepoServiceCallType callType, long repoId, String type) {
        DynamicObject repo = RepoService.getRepo(callType, repoId);
        callType.check(type.equals(repo.getString("type")), "type");
        return repo;
    }

    /**
     * Sets only the repo and the name; callers add the other fields.
     */
    private static DynamicObject row(String entity, long repoId, String name) {
        DynamicObject row = new DynamicObject(entity);
        row.set("repo", repoId);
        row.set("name", name);
        return row;
    }

    private static QFilter[] byRepo(long repoId) {
        return new QFilter[]{new QFilter("repo", "=", repoId)};
    }

    /**
     * Scopes every "in" filter to the repo, so matching ids from other repos are never touched.
     */
    private static QFilter[] in(long repoId, String field, List<?> ids) {
        return new QFilter[]{new QFilter("repo", "=", repoId), new QFilter(field, "in", ids)};
    }
}
