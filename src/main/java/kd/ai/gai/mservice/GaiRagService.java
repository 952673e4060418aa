/*
 * Retrieval repository contract covering both file and database repositories. It creates, queries
 * and deletes repositories; adds and deletes files, group data and chunks; and searches. Calls
 * take either a repository id or a JSON parameter string, and return a result map.
 */
package kd.ai.gai.mservice;

import java.util.Map;

public interface GaiRagService {
    Map<String,Object> createRepo(String paramsJson);

    Map<String,Object> queryRepoInfo(long repoId);

    Map<String,Object> queryRepoFilesInfo(long repoId);

    Map<String,Object> queryIndexMethod();

    Map<String,Object> addRepoFiles(String paramsJson);

    Map<String,Object> createDBRepo(String paramsJson);

    Map<String,Object> deleteRepoById(long repoId);

    Map<String,Object> deleteRepoFiles(String paramsJson);

    Map<String,Object> queryDBRepoGroupDatas(long repoId);

    Map<String,Object> addDBRepoGroupDatas(String paramsJson);

    Map<String,Object> addDBRepoGroupChunks(String paramsJson);

    Map<String,Object> delDBRepoGroupDatas(String paramsJson);

    Map<String,Object> delDBRepoChunkDatas(String paramsJson);

    Map<String,Object> search(String paramsJson);
}
