/*
 * Enumerates the tool kinds, each carrying the lowercase string that getType returns.
 */
package kd.ai.gai.core.agent.tool;

public class ToolConstant {
    public enum ToolType {
        THIRD_OPENAPI("third_openapi"),
        RESTFUL_API("restful_api"),
        COSMIC_ACTION("cosmic_action"),
        AGENT_PRESET("agent_preset");

        private final String type;

        ToolType(String type) {
            this.type = type;
        }

        /**
         * Returns the underscore-separated lowercase string, not name(), which would give the
         * uppercase constant.
         */
        public String getType() { return type; }
    }
}
