// Stand-in for the Baidu trace (Yingyan) SDK's OnTrackListener: receives answers to track queries.
package com.baidu.trace.api.track;

public abstract class OnTrackListener {

    public void onLatestPointCallback(LatestPointResponse response) {
    }
}
