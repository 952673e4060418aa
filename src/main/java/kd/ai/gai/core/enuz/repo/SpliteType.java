/*
 * Ways of splitting text; sentence is the only one.
 */
package kd.ai.gai.core.enuz.repo;

public enum SpliteType {
    SENTENCE
}
