/*
 * Maps a split type to a new splitter instance; only SENTENCE is handled.
 */
package kd.ai.gai.core.rag.split;

import kd.ai.gai.core.enuz.repo.SpliteType;

public class SplitFactory {

    public static AbstractSplitter getSplit(SpliteType type) {
        return switch (type) {
            case SENTENCE -> new SentenceSplitter();
        };
    }
}
