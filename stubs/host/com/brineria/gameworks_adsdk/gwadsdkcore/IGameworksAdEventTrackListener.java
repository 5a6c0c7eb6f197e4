// Stand-in for the game's ad framework: ad event tracking (this plug-in reports none).
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksAdEventTrackListener {
}
