// Stand-in for Alibaba Sophix's SophixManager (hot-fix patches). There is no patch service: the settings
// are kept, initialize() tells the listener once that there is no patch (code 6), and querying, cleaning
// patches and the safe process kill do nothing.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {

    private static final int MODE_NONE = 0;
    private static final int CODE_NO_PATCH = 6;

    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private String aesKey;
    private boolean enableDebug;
    private boolean enableFullLog;
    private PatchLoadStatusListener patchLoadStatusListener;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        this.aesKey = aesKey;
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return this;
    }

    public SophixManager setEnableFullLog() {
        this.enableFullLog = true;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.patchLoadStatusListener = listener;
        return this;
    }

    public void initialize() {
        if (patchLoadStatusListener != null) {
            patchLoadStatusListener.onLoad(MODE_NONE, CODE_NO_PATCH, "no patch", 0);
        }
    }

    public void queryAndLoadNewPatch() {
    }

    public void cleanPatches() {
    }

    /**
     * Returns without ending the process, whereas Sophix's own killProcessSafely kills it.
     */
    public void killProcessSafely() {
    }
}
