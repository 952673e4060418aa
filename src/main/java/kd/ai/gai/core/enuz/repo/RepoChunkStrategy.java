/*
 * Chunk sizes a file repository can use; RagHelper defaults to MEDIUM.
 */
package kd.ai.gai.core.enuz.repo;

public enum RepoChunkStrategy {
    SMALL, MEDIUM, LARGE
}
