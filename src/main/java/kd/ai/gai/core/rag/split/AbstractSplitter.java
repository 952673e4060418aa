/*
 * Base for text splitters. Subclasses cut a page into sentences, and merge packs consecutive
 * sentences into chunks of bounded length with rising order numbers.
 */
package kd.ai.gai.core.rag.split;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.rag.MergeConfig;
import kd.ai.gai.core.rag.RepoChunkOperateConfig;
import kd.ai.gai.core.rag.Sentence;

/** 实例由多个回调共用，不可有状态 */
public abstract class AbstractSplitter {

    public abstract ArrayList<Sentence> split(int pageNum, String pageContent, RepoChunkOperateConfig config);

    public LinkedList<Chunk> merge(MergeConfig config, List<Sentence> sentences) {
        LinkedList<Chunk> chunks = new LinkedList<>();
        int order = config.getStartChunkOrder();
        StringBuilder text = new StringBuilder();
        int page = 0;
        boolean complete = false;
        for (Sentence sentence : sentences) {
            // Flush before appending when this sentence would push the text past the limit. The
            // non-empty check lets a single sentence longer than the limit still become its own
            // chunk. With limit 10, sentences of 4, 5 and 3 chars give chunks of 9 and 3.
            if (text.length() > 0 && text.length() + sentence.getContent().length() > config.getMaxChunkLen()) {
                chunks.add(new Chunk(config.getRepoId(), config.getFileId(), page, order++, text.toString(), complete));
                text.setLength(0);
            }
            if (text.length() == 0) {
                // A chunk's page is the page of its first sentence, even when later sentences come
                // from other pages.
                page = sentence.getPage();
            }
            text.append(sentence.getContent());
            complete = sentence.isComplete();
        }
        if (text.length() > 0) {
            // The last chunk uses order without incrementing it, so order numbers run
            // consecutively from the start value.
            chunks.add(new Chunk(config.getRepoId(), config.getFileId(), page, order, text.toString(), complete));
        }
        return chunks;
    }
}
