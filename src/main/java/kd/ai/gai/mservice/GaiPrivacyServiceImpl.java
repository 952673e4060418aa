/*
 * Implements the privacy-agreement microservice: it reports whether the current user or tenant has
 * signed, records a signature, and returns signing records as JSON. The calling user and tenant
 * come from the thread's RequestContext, not from parameters, except that the user-record query
 * takes an explicit user id. The two record queries share one pattern: they wrap the list in an ok
 * envelope carrying the request trace id, or turn any exception into an error envelope with that
 * same trace id, and return it serialized by fastjson.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.ai.gai.core.api.APIResultHelper;
import kd.ai.gai.core.helper.GptPrivacyHelper;
import kd.ai.gai.core.privacy.PrivacyAgreementService;
import kd.ai.gai.core.privacy.model.PrivacyAgreeRecord;
import kd.ai.gai.core.privacy.model.PrivacyAgreementType;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @description:GAI服务隐私协议方法实现类
 */
public class GaiPrivacyServiceImpl implements GaiPrivacyService {

    private final static Log logger = LogFactory.getLog(GaiPrivacyServiceImpl.class);

    /**
     * 用户是否已签署协议
     */
    @Override
    public boolean isUserAgree() {
        logger.info("【GPT-微服务服务】隐私协议,用户签署状态查询-开始");
        // The user is whoever made the current request; the answer comes entirely from
        // GptPrivacyHelper.
        boolean result = GptPrivacyHelper.isUserAgree(RequestContext.get().getCurrUserId());
        logger.info("【GPT-微服务服务】隐私协议,用户签署状态查询 结果：{} -结束", result);
        return result;
    }

    /**
     * 租户是否已签署协议
     */
    @Override
    public boolean isTenantAgree() {
        logger.info("【GPT-微服务服务】隐私协议,租户签署状态查询-开始");
        // Tenant-level status is checked against the current request's tenant id, independent of
        // which user is calling.
        boolean result = GptPrivacyHelper.isTenantAgree(RequestContext.get().getTenantId());
        logger.info("【GPT-微服务服务】隐私协议,租户签署状态查询 结果：{} -结束", result);
        return result;
    }


    /**
     * 签署使用协议
     *
     * @param agreementType 协议类型
     * @param signFlag 签署结果
     * @return 结果成功与否
     */
    @Override
    public boolean signPrivacyAgreement(String agreementType, boolean signFlag) {
        logger.info("【GPT-微服务服务】隐私协议服务：签署协议接口 - 开始");
        // Enum.valueOf requires the exact constant name, so an unknown or null type throws here
        // before anything is signed or logged further.
        PrivacyAgreementType privacyAgreementType = PrivacyAgreementType.valueOf(agreementType);
        logger.info("待签署服务协议类型是: " + privacyAgreementType.getName());

        String tenantId = RequestContext.get().getTenantId();
        long userId = RequestContext.get().getCurrUserId();
        boolean bResult = false;
        // Only the tenant agreement needs an admin; every other agreement type takes the else
        // branch and is signed as a user policy.
        if (privacyAgreementType == PrivacyAgreementType.TENANT_PRIVACY_AGREEMENT) {
            boolean isAdmin = PermissionServiceHelper.isAdminUser(userId);
            if (!isAdmin) {
                // A non-admin gets a KDException with code sign.error.001, so the call fails
                // rather than returning false.
                throw new KDException(new ErrorCode("sign.error.001", ResManager.loadKDString("非管理员用户不能签署租户隐私协议。", "GaiPrivacyServiceImpl_0", "ai-gai-mservice")));
            }
            // 签署租户协议
            bResult = PrivacyAgreementService.signTenantPrivacyAgreement(tenantId, userId, signFlag);
        } else {
            bResult = PrivacyAgreementService.signUserPrivacyPolicy(userId, signFlag);
        }

        logger.info("签署结果" + (bResult ? "成功" : "失败"));
        logger.info("【GPT-微服务服务】隐私协议服务：签署协议接口 - 结束");
        return bResult;
    }

    /**
     * 查询租户协议签署记录
     *
     * @return 协议签署记录
     */
    @Override
    public String getTenantPrivacyAgreeRecords() {
        // The trace id is read before the try so both the success and error envelopes can carry
        // it.
        String traceId = RequestContext.get().getTraceId();
        try {
            List<PrivacyAgreeRecord> recordList = PrivacyAgreementService.getTenantPrivacyAgreeRecords();
            Map<String, Object> mapResult = APIResultHelper.buildOk(traceId, recordList);
            return JSON.toJSONString(mapResult);
        } catch (KDException ex) {
            logger.error(ex);
            Map<String, Object> mapResult = APIResultHelper.buildErr(traceId, ex.getErrorCode());
            return JSON.toJSONString(mapResult);

        } catch (Exception ex) {
            logger.error(ex);
            String sMessage = ex.getMessage();
            // Some exceptions have a null or empty message, so toString supplies at least the
            // exception class name as error text.
            if (StringUtils.isEmpty(sMessage)) {
                sMessage = ex.toString();
            }
            // Any non-KDException is reported under error code "1" with the message text.
            Map<String, Object> mapResult = APIResultHelper.buildErr(traceId, new ErrorCode("1", sMessage));
            return JSON.toJSONString(mapResult);
        }
    }

    /**
     * 查询用户协议签署记录
     *
     * @return 协议签署记录
     */
    @Override
    public String getUserPolicyAgreeRecords(long userId) {
        String traceId = RequestContext.get().getTraceId();
        try {
            // The record lookup uses the userId argument, not the current request's user, so one
            // user's records can be queried by another caller.
            List<PrivacyAgreeRecord> recordList = PrivacyAgreementService.getUserPolicyAgreeRecords(userId);
            Map<String, Object> mapResult = APIResultHelper.buildOk(traceId, recordList);
            return JSON.toJSONString(mapResult);
        } catch (KDException ex) {
            logger.error(ex);
            Map<String, Object> mapResult = APIResultHelper.buildErr(traceId, ex.getErrorCode());
            return JSON.toJSONString(mapResult);
        } catch (Exception ex) {
            logger.error(ex);
            String sMessage = ex.getMessage();
            if (StringUtils.isEmpty(sMessage)) {
                sMessage = ex.toString();
            }
            Map<String, Object> mapResult = APIResultHelper.buildErr(traceId, new ErrorCode("1", sMessage));
            return JSON.toJSONString(mapResult);
        }
    }

}
