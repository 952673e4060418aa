/*
 * Immutable snapshot of one stored signing row, built by PrivacyAgreementService.getRecords from
 * the type, tenant, user, flag and time columns.
 */
package kd.ai.gai.core.privacy.model;

import java.util.Date;

public class PrivacyAgreeRecord {

    /**
     * Holds the enum constant name as stored, which PrivacyAgreementType.valueOf maps back.
     */
    private final String type;
    private final String tenantId;
    private final long userId;
    /**
     * A false flag is still a row, and the newest row counts whatever its flag.
     */
    private final boolean signFlag;
    private final Date signTime;

    public PrivacyAgreeRecord(String type, String tenantId, long userId, boolean signFlag, Date signTime) {
        this.type = type;
        this.tenantId = tenantId;
        this.userId = userId;
        this.signFlag = signFlag;
        this.signTime = signTime;
    }

    public String getType() { return type; }
    public String getTenantId() { return tenantId; }
    public long getUserId() { return userId; }
    public boolean isSignFlag() { return signFlag; }
    public Date getSignTime() { return signTime; }
}
