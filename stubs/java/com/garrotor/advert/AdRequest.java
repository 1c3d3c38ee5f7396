// Stand-in for the ad SDK's ad request (the ad SDK is a service that is not rebuilt): it only
// keeps the category that the app sets.
package com.garrotor.advert;

public class AdRequest {
    private Category category;

    public void setCategory(Category category) {
        this.category = category;
    }
}
