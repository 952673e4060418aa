/*
 * Kinds of knowledge search: by vector or by keyword.
 */
package kd.ai.gai.core.enuz.repo;

public enum SearchType {
    VECTOR, KEYWORD
}
