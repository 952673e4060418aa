/*
 * Writes a new gai_privacy_record row on every signing call and reads those rows back. The two
 * sign methods differ only in the agreement type and in where the tenant id comes from, and both
 * pass to save, which stamps the current time. The two read methods go through getRecords and
 * filter by type plus either tenant id or user id. Results come newest first, so element 0 is the
 * current state.
 */
package kd.ai.gai.core.privacy;

import java.util.Date;
import java.util.List;

import kd.ai.gai.core.privacy.model.PrivacyAgreeRecord;
import kd.ai.gai.core.privacy.model.PrivacyAgreementType;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** 每次签署写一条记录，最新一条即当前状态 */
public class PrivacyAgreementService {

    private static final String ENTITY = "gai_privacy_record";

    public static boolean signTenantPrivacyAgreement(String tenantId, long userId, boolean signFlag) {
        return save(PrivacyAgreementType.TENANT_PRIVACY_AGREEMENT, tenantId, userId, signFlag);
    }

    public static boolean signUserPrivacyPolicy(long userId, boolean signFlag) {
        // The tenant id comes from the current request context, so this must run inside a request
        // for that tenant; the tenant variant takes it as an argument instead.
        return save(PrivacyAgreementType.USER_PRIVACY_POLICY, RequestContext.get().getTenantId(), userId, signFlag);
    }

    public static List<PrivacyAgreeRecord> getTenantPrivacyAgreeRecords() {
        return getRecords(PrivacyAgreementType.TENANT_PRIVACY_AGREEMENT, "tenantid", RequestContext.get().getTenantId());
    }

    public static List<PrivacyAgreeRecord> getUserPolicyAgreeRecords(long userId) {
        return getRecords(PrivacyAgreementType.USER_PRIVACY_POLICY, "userid", userId);
    }

    public static List<PrivacyAgreeRecord> getRecords(PrivacyAgreementType type, String field, Object value) {
        // The two filters are ANDed. Type is matched on the enum constant name, the same value
        // save writes, not on the label from getName.
        QFilter[] filters = {new QFilter("type", "=", type.name()), new QFilter(field, "=", value)};
        // id desc breaks ties between rows with equal sign times, so the order stays stable.
        return QueryServiceHelper.query(ENTITY, "*", filters, "signtime desc, id desc").stream()
                .map(row -> new PrivacyAgreeRecord(row.getString("type"), row.getString("tenantid"),
                        row.getLong("userid"), row.getBoolean("signflag"), row.getDate("signtime"))).toList();
    }

    private static boolean save(PrivacyAgreementType type, String tenantId, long userId, boolean signFlag) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("type", type.name());
        row.set("tenantid", tenantId);
        row.set("userid", userId);
        row.set("signflag", signFlag);
        row.set("signtime", new Date());
        DynamicObject[] saved = SaveServiceHelper.save(new DynamicObject[]{row});
        // Success means exactly one row came back and the save gave it a nonzero id.
        return saved.length == 1 && saved[0].getLong("id") != 0L;
    }
}
