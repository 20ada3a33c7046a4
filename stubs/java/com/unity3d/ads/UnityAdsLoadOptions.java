// Stand-in for Unity Ads' UnityAdsLoadOptions (ad service, not rebuilt).
package com.unity3d.ads;

public class UnityAdsLoadOptions {
}
