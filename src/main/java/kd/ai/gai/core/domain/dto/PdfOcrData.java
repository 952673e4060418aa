/*
 * OCR output for a PDF: a boxed task id, which may be null, and a list of pages, each holding its
 * number and recognised text.
 */
package kd.ai.gai.core.domain.dto;

import java.util.List;

public class PdfOcrData {
    private Long bizTaskId;
    private List<PageInfo> pdfContents;

    public Long getBizTaskId() { return bizTaskId; }
    public void setBizTaskId(Long bizTaskId) { this.bizTaskId = bizTaskId; }
    public List<PageInfo> getPdfContents() { return pdfContents; }
    public void setPdfContents(List<PageInfo> pdfContents) { this.pdfContents = pdfContents; }

    /**
     * Page numbers are stored as given, and list order is not tied to pageNum.
     */
    public static class PageInfo {
        private int pageNum;
        private String pageDocument;

        public int getPageNum() { return pageNum; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
        public String getPageDocument() { return pageDocument; }
        public void setPageDocument(String pageDocument) { this.pageDocument = pageDocument; }
    }
}
