/*
 * Single-method callback contract that receives an OCR result as one message string.
 */
package kd.ai.gai.mservice;

public interface GaiOcrCallBackService {
    void callback(String message);
}
