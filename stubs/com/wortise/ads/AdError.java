// Stand-in for the Wortise ad service: it has no ad to give. Why an ad failed.
package com.wortise.ads;

public enum AdError {
    NO_FILL
}
