/*
 * Callback contract that receives OCR data for a retrieval repository as a string.
 */
package kd.ai.gai.mservice;

public interface GaiRagCallBackService {
    void ragOcrRagNotify(String ocrData);
}
