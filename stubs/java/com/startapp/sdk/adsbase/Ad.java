// Stand-in for the Start.io SDK's Ad (ad service, not rebuilt): the handle that ad listeners get.
package com.startapp.sdk.adsbase;

public class Ad {
}
