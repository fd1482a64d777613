package com.lf.coupon.logic.money;

/**
 * The user's income as last loaded: balance (money) and rebate (fl_money).
 */
public class IncomeSnapshot {
    private final double mMoney;
    private final double mFlMoney;

    public IncomeSnapshot(double money, double flMoney) {
        mMoney = money;
        mFlMoney = flMoney;
    }

    public double getMoney() {
        return mMoney;
    }

    public double getFlMoney() {
        return mFlMoney;
    }
}
