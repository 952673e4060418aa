/*
 * Contract that returns reference detail data as a string for a business-parameter string.
 */
package kd.ai.gai.mservice;

public interface GaiRefrenceService {
    String queryRefrenceDetailDatas(String bizParams);
}
