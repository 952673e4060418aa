/*
 * Privacy agreement contract covering user and tenant consent checks, signing or unsigning an
 * agreement type, and queries for agreement records.
 */
package kd.ai.gai.mservice;

public interface GaiPrivacyService {
    boolean isUserAgree();

    boolean isTenantAgree();

    boolean signPrivacyAgreement(String agreementType, boolean signFlag);

    String getTenantPrivacyAgreeRecords();

    String getUserPolicyAgreeRecords(long userId);
}
