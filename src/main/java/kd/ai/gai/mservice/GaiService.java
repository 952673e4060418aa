/*
 * Side-bar assistant contract. It initialises the side bar and selects or starts a process in it,
 * with or without user input. It also has JSON-string calls for assistants, sessions, chat,
 * feedback and stopping a chat.
 */
package kd.ai.gai.mservice;

import java.util.Map;

public interface GaiService {
    void selectProcessInSideBar(long processId, String rootPageId, String assistant);

    void startProcessInSideBar(long processId, String rootPageId, Map<String, String> paramMap);

    void startProcessInSideBar(long processId, String rootPageId, Map<String, String> paramMap, String userInput);

    void sideBarInit(String rootPageId, String gaiInitConfigJson);

    String getAssistants(String json);

    String newSession(String json);

    String chat(String json);

    void feedBack(String json);

    String stopChat(String json);
}
