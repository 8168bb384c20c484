// Stand-in for the Amazon mobile ads SDK, which cannot be had here: targets nothing.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
