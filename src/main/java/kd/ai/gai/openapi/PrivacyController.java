/*
 * Exposes the privacy-agreement endpoints. Two read whether the current tenant and the current
 * user have signed, and one signs or revokes an agreement by type. Each call creates a new
 * GaiPrivacyServiceImpl and delegates to it. It records its elapsed time through
 * APIDetailService.insert under its own code (017, 018 or 016) with status "0", and wraps the
 * boolean in a success result.
 */
package kd.ai.gai.openapi;

import java.io.Serializable;

import kd.ai.gai.core.service.APIDetailService;
import kd.ai.gai.mservice.GaiPrivacyServiceImpl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;

@ApiController(value = "privacyController", desc = "隐私协议相关OpenAPI接口的控制器")
@ApiMapping(value = "/privacy")
public class PrivacyController implements Serializable {

    private static final Log logger = LogFactory.getLog(PrivacyController.class);

    @ApiGetMapping(value = "/isTenantAgree", desc = "查询当前租户签署状态")
    public CustomApiResult<@ApiResponseBody("是否签署：true - 代表已签署，false - 代表未签署") Boolean> isTenantAgree() {
        long startTime = System.currentTimeMillis();
        // A fresh service instance is built per request; the controller keeps no state between
        // calls apart from its logger.
        GaiPrivacyServiceImpl privacyService = new GaiPrivacyServiceImpl();
        boolean bResult = privacyService.isTenantAgree();
        // Status "0" is recorded whatever bResult is, because false here is a valid answer (not
        // signed) rather than an error.
        APIDetailService.insert("017", System.currentTimeMillis() - startTime, "0", "");
        return CustomApiResult.success(bResult);
    }

    @ApiGetMapping(value = "/isUserAgree", desc = "查询当前用户签署状态")
    public CustomApiResult<@ApiResponseBody("是否签署：true - 代表已签署，false - 代表未签署") Boolean> isUserAgree(){
        long startTime = System.currentTimeMillis();
        GaiPrivacyServiceImpl privacyService = new GaiPrivacyServiceImpl();
        boolean bResult = privacyService.isUserAgree();
        APIDetailService.insert("018", System.currentTimeMillis() - startTime, "0", "");
        return CustomApiResult.success(bResult);
    }

    /**
     * agreementType is passed to the service as given. The parameter description lists
     * TENANT_PRIVACY_AGREEMENT and USER_PRIVACY_POLICY. signFlag true signs and false revokes, and
     * the returned boolean reports whether that change succeeded.
     */
    @ApiPostMapping(value = "/signPrivacyAgreement", desc = "签署/解除签署协议")
    public CustomApiResult<@ApiResponseBody("签署结果：true - 签署/解除签署成功，false - 签署/解除签署失败") Boolean> signPrivacyAgreement(
            @ApiParam(value = "协议类型：枚举值，苍穹大模型服务协议=TENANT_PRIVACY_AGREEMENT,苍穹大模型隐私协议=USER_PRIVACY_POLICY。", required = true) String agreementType,
            @ApiParam(value = "签署标记：true - 签署；false - 解除签署", required = true) Boolean signFlag) {
        long startTime = System.currentTimeMillis();
        GaiPrivacyServiceImpl privacyService = new GaiPrivacyServiceImpl();
        boolean bResult = privacyService.signPrivacyAgreement(agreementType, signFlag);
        // Success-status timing is recorded even when the service reports false, so the timing
        // rows alone do not show failed signings.
        APIDetailService.insert("016", System.currentTimeMillis() - startTime, "0", "");
        return CustomApiResult.success(bResult);
    }
}
