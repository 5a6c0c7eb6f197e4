// Stand-in for the game's ad framework: banner events (this plug-in has no banner).
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADBannerListener {
}
