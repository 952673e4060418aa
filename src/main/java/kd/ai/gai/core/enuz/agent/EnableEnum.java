/*
 * Yes/no flag stored as key "1" or "0"; both getters return that key.
 */
package kd.ai.gai.core.enuz.agent;

public enum EnableEnum {
    YES("1"), NO("0");

    private final String key;

    EnableEnum(String key) {
        this.key = key;
    }

    public String getKey() { return key; }
    public String getKeyStr() { return key; }
}
