/*
 * Turns an order's JSON text into an object carrying its order id, which is a fresh random UUID
 * unless the text supplies "orderId". Text that is not JSON is logged with its content, and the
 * random id is kept.
 */
package com.lanrodex.comm;

import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameOrderInfo {
    private String orderId = UUID.randomUUID().toString();

    public static GameOrderInfo parse(String info) {
        GameOrderInfo orderInfo = new GameOrderInfo();
        try {
            // optString returns the current UUID as default when the key is absent, so the id is
            // never left empty by a missing field.
            orderInfo.orderId = new JSONObject(info).optString("orderId", orderInfo.orderId);
        } catch (JSONException e) {
            Log.e(GameActivity.TAG, "order info is not JSON: " + info, e);
        }
        return orderInfo;
    }

    public String getOrderId() {
        return orderId;
    }
}
