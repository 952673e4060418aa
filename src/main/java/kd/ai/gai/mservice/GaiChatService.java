/*
 * Chat contract for listing messages, sending a message and pushing callback messages, all string
 * in and string out.
 */
package kd.ai.gai.mservice;

public interface GaiChatService {
    String getMessageList(String requiredParams, String bizParams);

    String sendMsg(String requiredParams, String bizParams);

    String pushCallbackMsg(String requiredParams, String bizParams);
}
