/*
 * Receives Baichuan trade SDK results; a success is told apart as a cart or payment result by
 * type, but neither branch nor the failure callback acts on it.
 */
package com.lf.coupon.activity.goods;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.ResultType;
import com.alibaba.baichuan.android.trade.model.TradeResult;

/**
 * 交易结果回调
 */
public class DemoTradeCallback implements AlibcTradeCallback {

    @Override
    public void onTradeSuccess(TradeResult tradeResult) {
        if (tradeResult.resultType.equals(ResultType.TYPECART)) {
        } else if (tradeResult.resultType.equals(ResultType.TYPEPAY)) {
        }
    }

    @Override
    public void onFailure(int code, String msg) {
    }
}
