// Stand-in for Facebook Audience Network's Ad: the ad object the callbacks pass back.
package com.facebook.ads;

public interface Ad {
}
