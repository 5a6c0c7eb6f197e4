// Stand-in for the game's ad framework: hears that a plug-in's ads have loaded.
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADPreloadListener {
    void onPreloadSuccess(String plugin);

    void onVideoADLoaded(String plugin);

    void onInstADLoaded(String plugin);
}
