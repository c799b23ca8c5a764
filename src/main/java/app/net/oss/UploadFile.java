/*
 * Holds the local path of a file to upload; type is not kept.
 */
package app.net.oss;

public class UploadFile {

    private String path;

    public UploadFile(String path, int type) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

}
