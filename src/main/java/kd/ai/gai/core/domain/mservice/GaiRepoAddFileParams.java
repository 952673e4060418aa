/*
 * Request to add files to a repository, with each file given by name and URL in a nested FileInfo.
 */
package kd.ai.gai.core.domain.mservice;

import java.util.List;

public class GaiRepoAddFileParams {
    private long repoId;
    private List<FileInfo> files;

    public long getRepoId() { return repoId; }
    public void setRepoId(long repoId) { this.repoId = repoId; }
    public List<FileInfo> getFiles() { return files; }
    public void setFiles(List<FileInfo> files) { this.files = files; }

    /**
     * Static nested class, so instances are created independently of the outer request.
     */
    public static class FileInfo {
        private String name;
        private String url;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
