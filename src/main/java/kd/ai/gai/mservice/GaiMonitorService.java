/*
 * Contract for saving step logs and event logs from JSON parameter strings, returning strings.
 */
package kd.ai.gai.mservice;

public interface GaiMonitorService {
    String saveStepLog(String paramsJson);

    String saveEventLog(String paramsJson);
}
