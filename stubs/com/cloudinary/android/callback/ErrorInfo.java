/* Stand-in for Cloudinary's ErrorInfo: why an upload failed. */
package com.cloudinary.android.callback;

public class ErrorInfo {
    public static final int FILE_DOES_NOT_EXIST = 8;
    private final int code;
    private final String description;

    public ErrorInfo(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Unlike Cloudinary's ErrorInfo, no getCode() exposes the code.
     */
    public String getDescription() {
        return description;
    }
}
