/*
 * The constant name is what gets stored and queried; getName only returns a display label.
 */
package kd.ai.gai.core.privacy.model;

public enum PrivacyAgreementType {
    TENANT_PRIVACY_AGREEMENT("大模型服务协议"),
    USER_PRIVACY_POLICY("大模型隐私协议");

    private final String name;

    PrivacyAgreementType(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
