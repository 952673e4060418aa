/*
 * Reports whether GPTLicenseHelper accepts the license for one fixed key, passing 0L as its second
 * argument, and logs the check's start and its boolean result.
 */
package kd.ai.gai.mservice;

import kd.ai.gai.core.helper.GPTLicenseHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiLicenseServiceImpl implements GaiLicenseService{

    private static final Log log = LogFactory.getLog(GaiLicenseServiceImpl.class);

    @Override
    public boolean checkKM() {
        log.info("【微服务接口】知识库许可检查-开始");
        // 检查许可
        boolean checkLic = GPTLicenseHelper.checkLic("ai_gai_reporag", 0L);
        log.info("【微服务接口】知识库许可检查-完成,{}", checkLic);
        return checkLic;
    }
}
