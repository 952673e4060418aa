package kd.ai.gai.core.enuz.repo;

/** 结构化知识的检索方式 */
public enum SearchType {
    VECTOR, KEYWORD
}
