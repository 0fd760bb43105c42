// Stand-in for the Wortise ad service: it has no ad to give. A rewarded ad's reward.
package com.wortise.ads.rewarded.models;

public final class Reward {}
