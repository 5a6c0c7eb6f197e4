// Stand-in for the game's ad framework: hears how showing an ad went.
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADShowListener {
    void onShowSuccess(String plugin);

    void onADClose(String plugin);

    void onShowFailed(String plugin, String message);
}
