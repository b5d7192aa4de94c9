/*
 * Holds one recording for Gson to store and restore: its file name, a loop id with a flag, and the
 * list of timed clip events. Gson reads the package-private fields directly.
 */
package com.galsavan.pianopro.utils;

import java.util.List;

public class AudioInfo {
    String fileName;
    int loopId;
    boolean isLoopAdded;
    List<ClipInfo> clipInfoList;


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getLoopId() {
        return loopId;
    }

    public void setLoopId(int loopId) {
        this.loopId = loopId;
    }

    public boolean isLoopAdded() {
        return isLoopAdded;
    }

    public void setLoopAdded(boolean loopAdded) {
        isLoopAdded = loopAdded;
    }

    public List<ClipInfo> getClipInfoList() {
        return clipInfoList;
    }

    public void setClipInfoList(List<ClipInfo> clipInfoList) {
        this.clipInfoList = clipInfoList;
    }
}
