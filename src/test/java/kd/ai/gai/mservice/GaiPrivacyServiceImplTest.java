/*
 * Checks privacy agreement signing for users and tenants. The static as helper puts a user and
 * tenant into the thread's RequestContext before building the service, so every later call runs as
 * that user; MonitorServiceControllerTest reuses it. The tests check that the newest signing
 * decides agreement, that records come back newest first, and that a refused or unknown signing
 * writes no record.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import org.junit.jupiter.api.Test;

public class GaiPrivacyServiceImplTest {

    /**
     * Sets a new RequestContext for the calling thread, so every service call made afterwards on
     * that thread sees this user and tenant until another context is set.
     */
    public static GaiPrivacyServiceImpl as(long user, String tenant) {
        RequestContext ctx = new RequestContext();
        ctx.setCurrUserId(user);
        ctx.setTenantId(tenant);
        RequestContext.set(ctx);
        return new GaiPrivacyServiceImpl();
    }

    /**
     * Reads the records by explicit user id through a fresh service instance, independent of the
     * instance under test.
     */
    JSONArray userRecords(long user) {
        return JSON.parseObject(new GaiPrivacyServiceImpl().getUserPolicyAgreeRecords(user)).getJSONArray("data");
    }

    @Test
    void newestRecordWins() {
        GaiPrivacyServiceImpl s = as(30201, "t-30201");
        s.signPrivacyAgreement("USER_PRIVACY_POLICY", true);
        s.signPrivacyAgreement("USER_PRIVACY_POLICY", false);
        assertFalse(s.isUserAgree());
        JSONArray recs = userRecords(30201);
        assertEquals(2, recs.size());
        // Records come newest first: index 0 is the later false signing and index 1 is the earlier
        // true one.
        assertFalse(recs.getJSONObject(0).getBooleanValue("signFlag"));
        assertTrue(recs.getJSONObject(1).getBooleanValue("signFlag"));
        s.signPrivacyAgreement("USER_PRIVACY_POLICY", true);
        assertTrue(s.isUserAgree());
    }

    @Test
    void nonAdminTenantSigningAndUnknownTypeWriteNothing() {
        GaiPrivacyServiceImpl s = as(30202, "t-30202");
        // This user's tenant signing is refused with code sign.error.001, and the next two checks
        // show that no tenant record was written.
        KDException e = assertThrows(KDException.class, () -> s.signPrivacyAgreement("TENANT_PRIVACY_AGREEMENT", true));
        assertEquals("sign.error.001", e.getErrorCode().getCode());
        assertFalse(s.isTenantAgree());
        assertEquals(0, JSON.parseObject(s.getTenantPrivacyAgreeRecords()).getJSONArray("data").size());
        // An unknown agreement type throws IllegalArgumentException rather than a business
        // exception, and the user's record count stays zero.
        assertThrows(IllegalArgumentException.class, () -> s.signPrivacyAgreement("NO_SUCH_AGREEMENT", true));
        assertEquals(0, userRecords(30202).size());
    }
}
