/*
 * Writes text chunks to gai_repo_chunk. File chunks are saved one row per call with their id,
 * order, page and completeness. Group chunks are saved in one batch with file 0. row fills the
 * columns both kinds share.
 */
package kd.ai.gai.core.service;

import java.util.List;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ChunkService {

    public static void batchInsert(List<Chunk> chunks) {
        for (Chunk chunk : chunks) {
            DynamicObject row = row(chunk.getRepoId(), chunk.getFileId(), 0, chunk.getChunk());
            row.set("id", chunk.getId());
            row.set("seq", chunk.getOrder());
            row.set("page", chunk.getPage());
            row.set("complete", chunk.isChunkComplete());
            SaveServiceHelper.save(new DynamicObject[]{row});
            // Copies the stored id back into the chunk so the caller sees the id of the saved row.
            chunk.setId(row.getLong("id"));
        }
    }

    public static void batchConditionInsert(List<Chunk> chunks) {
        // Only chunks whose id is 0 are inserted; chunks that already hold an id are skipped.
        batchInsert(chunks.stream().filter(chunk -> chunk.getId() == 0).toList());
    }

    public static List<DynamicObject> insertGroupChunks(long repoId, long groupId, List<String> texts) {
        // File is 0 for group chunks, just as group is 0 for file chunks.
        List<DynamicObject> rows = texts.stream().map(text -> row(repoId, 0, groupId, text)).toList();
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        return rows;
    }

    private static DynamicObject row(long repoId, long fileId, long groupId, String content) {
        DynamicObject row = new DynamicObject("gai_repo_chunk");
        row.set("repo", repoId);
        row.set("file", fileId);
        row.set("group", groupId);
        row.set("content", content);
        return row;
    }
}
