// Stand-in for the update_app library's UpdateAppBean (library not served): what UpdateCallback.parseJson
// makes of the server's reply.
package com.vector.update_app;

public class UpdateAppBean {
    private String update;
    private String newVersion;
    private String updateLog;
    private String apkFileUrl;

    /** "Yes" when there is a newer version */
    public UpdateAppBean setUpdate(String update) {
        this.update = update;
        return this;
    }

    public UpdateAppBean setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public UpdateAppBean setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }

    boolean isUpdate() {
        return "Yes".equals(update);
    }

    String getNewVersion() {
        return newVersion;
    }

    String getUpdateLog() {
        return updateLog;
    }

    String getApkFileUrl() {
        return apkFileUrl;
    }
}
