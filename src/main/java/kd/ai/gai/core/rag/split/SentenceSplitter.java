/*
 * Splits page text at sentence-ending marks and line breaks, then slices any sentence longer than
 * the configured maximum into fixed-size pieces.
 */
package kd.ai.gai.core.rag.split;

import java.util.ArrayList;

import kd.ai.gai.core.rag.RepoChunkOperateConfig;
import kd.ai.gai.core.rag.Sentence;

/** 句末符号及其后的空白留在句中，超长句截断 */
public class SentenceSplitter extends AbstractSplitter {
    private static final String ENDS = "。！？.!?\n\r";

    @Override
    public ArrayList<Sentence> split(int pageNum, String pageContent, RepoChunkOperateConfig config) {
        ArrayList<Sentence> sentences = new ArrayList<>();
        int max = config.getMaxSentenceLen();
        for (int start = 0, i = 0; i < pageContent.length(); i++) {
            boolean complete = ENDS.indexOf(pageContent.charAt(i)) >= 0;
            // Trailing whitespace is pulled into the current sentence so the next sentence does
            // not start with it.
            while (complete && i + 1 < pageContent.length() && Character.isWhitespace(pageContent.charAt(i + 1))) {
                i++;
            }
            // The last character also closes a sentence, which is marked incomplete unless it is
            // an ending mark.
            if (complete || i == pageContent.length() - 1) {
                String text = pageContent.substring(start, i + 1);
                start = i + 1;
                // Blank sentences are dropped, and only the final slice keeps the complete flag.
                // With max 5, "abcdefgh." yields "abcde" (incomplete) and "fgh." (complete).
                for (int from = 0; !text.isBlank() && from < text.length(); from += max) {
                    int to = Math.min(text.length(), from + max);
                    sentences.add(new Sentence(pageNum, text.substring(from, to), complete && to == text.length()));
                }
            }
        }
        return sentences;
    }
}
