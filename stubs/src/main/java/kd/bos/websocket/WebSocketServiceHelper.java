// Host platform stand-in: push to a user's open page (printed on stdout).
package kd.bos.websocket;

public class WebSocketServiceHelper {
    public static void push(String chatSessionId, String json) {
        System.out.println("push " + chatSessionId + " " + json);
    }
}
