/*
 * Gson fills this reply type by reflection, so it has getters and no setters.
 */
package com.belvenor.jqgamesdk.fusion.body;

/**
 * Body of the jq addOrder answer: the jq order id and its sign, passed on to the channel pay.
 */
public class ResultAddOrderBody {

    /**
     * Both fields stay null when the answer's JSON lacks them.
     */
    private String orderId;
    private String sign;

    public String getOrderId() {
        return orderId;
    }

    public String getSign() {
        return sign;
    }
}
