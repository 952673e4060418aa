/*
 * Tells whether a user or a tenant has agreed to the privacy policy, using the records
 * PrivacyAgreementService returns for them.
 */
package kd.ai.gai.core.helper;

import java.util.List;

import kd.ai.gai.core.privacy.PrivacyAgreementService;
import kd.ai.gai.core.privacy.model.PrivacyAgreeRecord;
import kd.ai.gai.core.privacy.model.PrivacyAgreementType;

public class GptPrivacyHelper {

    public static boolean isUserAgree(long userId) {
        return isSigned(PrivacyAgreementService.getUserPolicyAgreeRecords(userId));
    }

    public static boolean isTenantAgree(String tenantId) {
        return isSigned(PrivacyAgreementService.getRecords(PrivacyAgreementType.TENANT_PRIVACY_AGREEMENT, "tenantid", tenantId));
    }

    /**
     * Only the first record counts. An empty list means no agreement, and a first record with a
     * false sign flag means none even if later records are signed.
     */
    private static boolean isSigned(List<PrivacyAgreeRecord> newestFirst) {
        return !newestFirst.isEmpty() && newestFirst.get(0).isSignFlag();
    }
}
