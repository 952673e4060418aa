/*
 * A concrete ToolRequest subclass with no members of its own.
 */
package kd.ai.gai.core.domain.dto.agent;

public class ThirdOpenAPI extends ToolRequest {
}
