package com.galsavan.pianopro.utils;

/**
 * Describes one event in a recording: when it plays, which clip it plays, and which view it is
 * tied to. It is serialized by Gson inside AudioInfo's list.
 */
public class ClipInfo {
    public long timeToPlay;
    public int clipId;
    public int viewId;


    public ClipInfo(long timeToPlay, int clipId, int viewId) {
        this.timeToPlay = timeToPlay;
        this.clipId = clipId;
        this.viewId = viewId;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public int getClipId() {
        return clipId;
    }

    public void setClipId(int clipId) {
        this.clipId = clipId;
    }

    public long getTimeToPlay() {
        return timeToPlay;
    }

    public void setTimeToPlay(long timeToPlay) {
        this.timeToPlay = timeToPlay;
    }
}
