/*
 * Receives a callback message and only logs it at info level, without parsing or storing it.
 */
package kd.ai.gai.mservice;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiOcrCallBackServiceImpl implements GaiOcrCallBackService{
    private static final Log logger = LogFactory.getLog(GaiOcrCallBackServiceImpl.class);
    @Override
    public void callback(String message) {
        logger.info("云帆复杂文档回调:{}",message);
    }
}
