/*
 * Records which search results backed an answer and reads them back per task. saveRefrences stores
 * one gai_refrence_relation row per result. Each row holds the name of the file or group the chunk
 * came from and the whole result as JSON. queryRefrenceDetailDatas groups those JSON details by
 * source name.
 */
package kd.ai.gai.core.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ai.gai.core.domain.dto.refrence.QueryRefrenceParam;
import kd.ai.gai.core.domain.dto.repo.GaiRepoSearchData;
import kd.ai.gai.core.enuz.repo.RepoServiceCallType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

public class RefrenceRelationService {

    public static void saveRefrences(String chatSessionId, String taskId, List<GaiRepoSearchData> datas) {
        for (GaiRepoSearchData data : datas) {
            DynamicObject chunk = BusinessDataServiceHelper.loadSingle(data.getChunkId(), "gai_repo_chunk");
            // A chunk with a non-zero file id takes its source from the file, otherwise from the
            // chunk's group. A missing chunk or source leaves the source name empty.
            DynamicObject source = chunk == null ? null : data.getFileId() != 0 ? BusinessDataServiceHelper.loadSingle(data.getFileId(), "gai_repo_file")
                    : BusinessDataServiceHelper.loadSingle(chunk.getLong("group"), "gai_repo_group");
            DynamicObject row = new DynamicObject("gai_refrence_relation");
            row.set("chatsessionid", chatSessionId);
            row.set("taskid", taskId);
            row.set("source", source == null ? "" : source.getString("name"));
            row.set("detail", JSON.toJSONString(data));
            // One save per result, each row holding the full result as JSON in detail.
            SaveServiceHelper.save(new DynamicObject[]{row});
        }
    }

    /** 按来源分组, 相似度从高到低 */
    public static Map<String, List<Map<String, Object>>> queryRefrenceDetailDatas(QueryRefrenceParam param) {
        // A blank taskId fails the check.
        RepoServiceCallType.MSERVICE.check(StringUtils.isNotEmpty(param.getTaskId()), "taskId");
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("gai_refrence_relation", "*", new QFilter[]{new QFilter("taskid", "=", param.getTaskId())})) {
            // The LinkedHashMap keeps groups in the order their source first appears, and rows
            // within a group follow query order.
            result.computeIfAbsent(row.getString("source"), k -> new ArrayList<>()).add(JSON.parseObject(row.getString("detail")));
        }
        return result;
    }
}
