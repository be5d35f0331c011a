package com.lanvavik.demoAdmin.Models;

/**
 * A local log row waiting to be uploaded to the centre's logs table.
 */
public class AutoSyncModel {

    String message;
    String timing;
    String createdby;

    public AutoSyncModel(String message, String timing, String createdby) {
        this.message = message;
        this.timing = timing;
        this.createdby = createdby;
    }

    public String getMessage() {
        return message;
    }

    public String getTiming() {
        return timing;
    }

    public String getCreatedby() {
        return createdby;
    }

    @Override
    public String toString() {
        return message + "\n" + timing;
    }
}
