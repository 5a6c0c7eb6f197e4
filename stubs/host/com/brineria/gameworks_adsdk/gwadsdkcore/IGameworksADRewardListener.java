// Stand-in for the game's ad framework: hears whether a rewarded video pays out.
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADRewardListener {
    void onADRewardSuccess(String plugin);

    void onADRewardFailed(String code, String message);
}
