/*
 * A concrete ToolRequest subclass that declares nothing beyond what it inherits.
 */
package kd.ai.gai.core.domain.dto.agent;

public class RestfulAPI extends ToolRequest {
}
