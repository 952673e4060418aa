/*
 * Callback endpoint for asynchronous prompt calls; it only logs the response it receives,
 * serialized to JSON.
 */
package kd.ai.gai.mservice;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 异步调用回调接口实现类
 *
 */
public class GaiPromptCallBackServiceImpl implements GaiPromptCallBackService {

    private final static Log logger = LogFactory.getLog(GaiPromptCallBackServiceImpl.class);
    @Override
    public void notify(Map<String, Object> response) {
        logger.info(String.format("微服务回调，响应信息：%s",  SerializationUtils.toJsonString(response)));
    }
}
