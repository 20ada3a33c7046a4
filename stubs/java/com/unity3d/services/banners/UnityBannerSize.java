// Stand-in for Unity Ads' UnityBannerSize (ad service, not rebuilt).
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
