/*
 * Receives asynchronous result notifications as lists of string maps and routes them to engine
 * handlers. An LLM notification is merged into a single LLMSplitMessage for
 * HandlerFactory.callback; the id, status, error and stream fields come from the first item, and
 * every item's result is collected in order. Embedding notifications are handled item by item,
 * each wrapped in a Result2User and passed to EmbeddingHandler or StructuredEmbeddingHandler.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ai.gai.core.domain.llm.base.Result2User;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.handler.EmbeddingHandler;
import kd.ai.gai.core.engine.handler.StructuredEmbeddingHandler;
import kd.ai.gai.core.engine.message.llmcallback.LLMSplitMessage;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiCallBackServiceImpl implements GaiCallBackService {
	private static final Log logger = LogFactory.getLog(GaiCallBackServiceImpl.class);

	@Override
	public void llmNotify(ArrayList<Map<String, String>> list) {
		logger.info("GaiCallBackService({}) llmNotify:{}", RequestContext.get().getTraceId(), JSON.toJSONString(list));

		// 处理LLM流式或者非流式结果
		// 返回的list按照id,status,result,errorCode,message,stream,streamSeqNo封装结果

		List<String> resultList = new ArrayList<>();
		// Results are gathered in list order, so resultList[i] matches list[i], and a missing
		// result stays as a null entry.
		for (Map<String, String> item : list) {
			String result = item.get("result");
			resultList.add(result);
		}
		// An empty list dispatches nothing. Only the first item's metadata is used: two chunks
		// with streamSeqNo 3 and 4 yield one message with sequence 3 and both results. id and
		// streamSeqNo must parse as numbers, while a missing stream parses as false.
		if (list.size() > 0) {
			callLlmMessage(Long.parseLong(list.get(0).get("id")),
					list.get(0).get("status"), resultList,
					list.get(0).get("errorCode"), list.get(0).get("message"),
					Boolean.parseBoolean(list.get(0).get("stream")),
					Integer.parseInt(list.get(0).get("streamSeqNo")));
		}

	}

	/**
	 * Copies each argument one-to-one into an LLMSplitMessage, with the result list kept as given,
	 * and dispatches it through HandlerFactory.callback.
	 */
	public static void callLlmMessage(long id, String status, List<String> result,
			String errorCode, String message, boolean stream, int streamSeqNo) {

		LLMSplitMessage llmRawMessage = new LLMSplitMessage();
		//设置id
		llmRawMessage.setId(id);
		llmRawMessage.setStatus(status);
		llmRawMessage.setResult(result);
		llmRawMessage.setErrCode(errorCode);
		llmRawMessage.setErrMsg(message);
		llmRawMessage.setStream(stream);
		llmRawMessage.setStreamSeqNO(streamSeqNo);

		//执行回调
		HandlerFactory.callback(llmRawMessage);
	}

	@Override
	public void embeddingNotify(ArrayList<Map<String, String>> list) {
		logger.info("GaiCallBackService({}) embeddingNotify:{}", RequestContext.get().getTraceId(),
				JSON.toJSONString(list));

		// 处理Embedding非结构化的结果
		for (Map<String, String> item : list) {

			// Each item gets its own callback. The Result2User constructor takes the error code,
			// message, id and result in that order.
			Result2User result2User = new Result2User(item.get("errorCode"), item.get("message"),
					item.get("id"), item.get("result"));
			EmbeddingHandler.callback(result2User);
		}

	}

	@Override
	public void embeddingStructuredNotify(ArrayList<Map<String, String>> list) {
		logger.info("GaiCallBackService({}) embeddingStructuredNotify:{}",
				RequestContext.get().getTraceId(), JSON.toJSONString(list));
		// 处理Embedding结构化的结果
		for (Map<String, String> item : list) {
			// Uses the same per-item mapping as embeddingNotify, but dispatches to the structured
			// handler.
			Result2User result2User = new Result2User(item.get("errorCode"), item.get("message"),
					item.get("id"), item.get("result"));
			StructuredEmbeddingHandler.callback(result2User);
		}

	}

}
