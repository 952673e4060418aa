/*
 * A concrete ToolRequest that adds no fields or behaviour of its own.
 */
package kd.ai.gai.core.domain.dto.agent;

public class CosmicAction extends ToolRequest {
}
