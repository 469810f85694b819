// Stand-in for NetEase live player SDK (neliveplayer): only the listener types the app hands to its video view.
package com.netease.neliveplayer.sdk;

public abstract class NELivePlayer {

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }
}
