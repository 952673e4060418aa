/*
 * Mutable settings bean for starting a session. It holds a selected process and a process to
 * start, each by id and by number, two flags, start parameters as string pairs and the user's
 * input text.
 */
package kd.ai.gai.core.domain.dto;

import java.util.Map;

public class GaiInitConfig {
    /**
     * Process references come as id and number pairs held as strings, and nothing here keeps the
     * two in step.
     */
    private String selectedProcessId;
    private String selectedProcessNumber;
    private boolean switchSide;
    /**
     * Both booleans default to false when they are not set.
     */
    private boolean userAgree;
    private String startProcessId;
    private String startProcessNumber;
    /**
     * Null unless set; no empty-map default is supplied.
     */
    private Map<String, String> startParams;
    private String userInput;

    public String getSelectedProcessId() { return selectedProcessId; }
    public void setSelectedProcessId(String selectedProcessId) { this.selectedProcessId = selectedProcessId; }
    public String getSelectedProcessNumber() { return selectedProcessNumber; }
    public void setSelectedProcessNumber(String selectedProcessNumber) { this.selectedProcessNumber = selectedProcessNumber; }
    public boolean isSwitchSide() { return switchSide; }
    public void setSwitchSide(boolean switchSide) { this.switchSide = switchSide; }
    public boolean isUserAgree() { return userAgree; }
    public void setUserAgree(boolean userAgree) { this.userAgree = userAgree; }
    public String getStartProcessId() { return startProcessId; }
    public void setStartProcessId(String startProcessId) { this.startProcessId = startProcessId; }
    public String getStartProcessNumber() { return startProcessNumber; }
    public void setStartProcessNumber(String startProcessNumber) { this.startProcessNumber = startProcessNumber; }
    public Map<String, String> getStartParams() { return startParams; }
    public void setStartParams(Map<String, String> startParams) { this.startParams = startParams; }
    public String getUserInput() { return userInput; }
    public void setUserInput(String userInput) { this.userInput = userInput; }
}
