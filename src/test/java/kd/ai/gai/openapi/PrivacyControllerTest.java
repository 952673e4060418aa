/*
 * Exercises the privacy-agreement endpoints on the in-memory stores. A new tenant starts unsigned,
 * and signing both documents turns both status checks true and leaves one tenant record naming the
 * signer. The second test checks the API-detail row that one status call writes.
 */
package kd.ai.gai.openapi;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import kd.ai.gai.mservice.GaiPrivacyServiceImpl;
import kd.ai.gai.mservice.GaiPrivacyServiceImplTest;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import org.junit.jupiter.api.Test;

class PrivacyControllerTest {

    @Test
    void signStatusAndRecords() {
        GaiPrivacyServiceImplTest.as(30101, "t-30101");
        // The admin grant lets checkPermission pass for user 30101 on every entity and item, and
        // it stays in the static grant set for the rest of the run.
        PermissionServiceHelper.admin(30101);
        PrivacyController c = new PrivacyController();
        assertFalse(c.isTenantAgree().getData());
        assertTrue(c.signPrivacyAgreement("TENANT_PRIVACY_AGREEMENT", true).getData());
        assertTrue(c.signPrivacyAgreement("USER_PRIVACY_POLICY", true).getData());
        assertTrue(c.isTenantAgree().getData());
        assertTrue(c.isUserAgree().getData());
        JSONArray recs = JSON.parseObject(new GaiPrivacyServiceImpl().getTenantPrivacyAgreeRecords()).getJSONArray("data");
        // There were two signings but only one record, because the user-policy signing adds
        // nothing to the tenant list.
        assertEquals(1, recs.size());
        assertEquals(30101L, recs.getJSONObject(0).getLongValue("userId"));
        assertEquals("t-30101", recs.getJSONObject(0).getString("tenantId"));
    }

    @Test
    void apiDetailRowPerCall() {
        GaiPrivacyServiceImplTest.as(30102, "t-30102");
        new PrivacyController().isUserAgree();
        QFilter[] f = {new QFilter("userid", "=", 30102L)};
        assertEquals("018", QueryServiceHelper.queryOne("gai_api_detail", "*", f).getString("code"));
        assertEquals("0", QueryServiceHelper.queryOne("gai_api_detail", "*", f).getString("errcode"));
    }
}
