package kd.ai.gai.core.rag.split;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.rag.MergeConfig;
import kd.ai.gai.core.rag.RepoChunkOperateConfig;
import kd.ai.gai.core.rag.Sentence;

/**
 * 分句与合并；实例会被多个回调共用，不保存状态
 */
public abstract class AbstractSplitter {

    public abstract ArrayList<Sentence> split(int pageNum, String pageContent, RepoChunkOperateConfig config);

    /**
     * 顺序合并句子，合并后超过 maxChunkLen 时另起一片；序号从 startChunkOrder 起，
     * 页码取片中第一句的页码，片是否完整取最后一句
     */
    public LinkedList<Chunk> merge(MergeConfig config, List<Sentence> sentences) {
        LinkedList<Chunk> chunks = new LinkedList<>();
        int order = config.getStartChunkOrder();
        StringBuilder text = new StringBuilder();
        int page = 0;
        boolean complete = false;
        for (Sentence sentence : sentences) {
            if (text.length() > 0 && text.length() + sentence.getContent().length() > config.getMaxChunkLen()) {
                chunks.add(new Chunk(config.getRepoId(), config.getFileId(), page, order++, text.toString(), complete));
                text.setLength(0);
            }
            if (text.length() == 0) {
                page = sentence.getPage();
            }
            text.append(sentence.getContent());
            complete = sentence.isComplete();
        }
        if (text.length() > 0) {
            chunks.add(new Chunk(config.getRepoId(), config.getFileId(), page, order, text.toString(), complete));
        }
        return chunks;
    }
}
