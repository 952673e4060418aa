/*
 * Checks how embedding callbacks drive a repository file's status. In this test a file stays
 * embedding while one of its two chunks still lacks a vector, and turns done once both have one. A
 * non-zero code on a chunk marks its file failed.
 */
package kd.ai.gai.core.engine.handler;

import static org.junit.jupiter.api.Assertions.*;

import kd.ai.gai.core.domain.llm.base.Result2User;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.Test;

class EmbeddingHandlerTest {

    /**
     * Saves a one-field row and returns its generated key as a string, the form the callback uses
     * for the chunk id.
     */
    private static String save(String entity, String key, Object value) {
        DynamicObject row = new DynamicObject(entity);
        row.set(key, value);
        return String.valueOf(SaveServiceHelper.save(new DynamicObject[]{row})[0].getPkValue());
    }

    private static String status(String file) {
        return BusinessDataServiceHelper.loadSingle(Long.valueOf(file), "gai_repo_file").getString("status");
    }

    @Test
    void fileStatusAfterVectors() {
        String file = save("gai_repo_file", "status", "embedding"), bad = save("gai_repo_file", "status", "embedding");
        // The first file gets two chunks; the second gets one.
        String c1 = save("gai_repo_chunk", "file", file), c2 = save("gai_repo_chunk", "file", file), c3 = save("gai_repo_chunk", "file", bad);
        EmbeddingHandler.callback(new Result2User("0", "", c1, "[1.0,0.0]"));
        // Only one of the file's two chunks has a vector so far, so its status is unchanged.
        assertEquals("embedding", status(file));
        EmbeddingHandler.callback(new Result2User("0", "", c2, "[0.0,1.0]"));
        assertEquals("done", status(file));
        // A non-zero code with an empty vector for the second file's only chunk.
        EmbeddingHandler.callback(new Result2User("404", "", c3, ""));
        assertEquals("failed", status(bad));
    }
}
