/*
 * Where a skill comes from: a user or the system.
 */
package kd.ai.gai.core.enuz;

public enum SkillSrcEnum {
    USER, SYSTEM
}
