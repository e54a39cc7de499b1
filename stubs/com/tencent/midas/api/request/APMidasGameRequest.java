/* Stand-in for the Midas payment SDK's game-currency request (a billing service, not rebuilt). */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
    public String reserv;
    private String discountUrl;

    public void setDiscountUrl(String discountUrl) {
        this.discountUrl = discountUrl;
    }

    public String getDiscountUrl() {
        return discountUrl;
    }
}
