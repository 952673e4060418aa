/*
 * One piece of page text made by a splitter, tagged with its page. AbstractSplitter.merge takes a
 * chunk's page from its first sentence and its complete flag from its last.
 */
package kd.ai.gai.core.rag;

/** complete：以句末符号结束 */
public class Sentence {
    private final int page;
    private final String content;
    private final boolean complete;

    public Sentence(int page, String content, boolean complete) {
        this.page = page;
        this.content = content;
        this.complete = complete;
    }

    public int getPage() { return page; }
    public String getContent() { return content; }
    public boolean isComplete() { return complete; }
}
