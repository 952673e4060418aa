package kd.ai.gai.core.agent.tool;

public class ToolConstant {

    /**
     * gai_tool.tool_type 的取值
     */
    public enum ToolType {
        THIRD_OPENAPI("third_openapi"),
        RESTFUL_API("restful_api"),
        COSMIC_ACTION("cosmic_action"),
        AGENT_PRESET("agent_preset");

        private final String type;

        ToolType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
