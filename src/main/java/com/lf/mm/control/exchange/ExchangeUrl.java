/*
 * Package-private constants for the five exchange endpoints; each one is LocalConsts.HOST followed
 * by an OrderReturn path.
 */
package com.lf.mm.control.exchange;

import com.lf.coupon.logic.data.LocalConsts;

class ExchangeUrl {
    /**
     * The two order endpoints receive POST bodies; the other three are requested with query
     * strings.
     */
    public static final String EXCHANGE_GOODS_URL = LocalConsts.HOST + "/OrderReturn/addOrderForm.json";
    public static final String EXCHANGE_VIRTUAL_GOODS_URL = LocalConsts.HOST + "/OrderReturn/taoBaoOrderAdd.json";
    public static final String EXCHANGE_LIST_URL = LocalConsts.HOST + "/OrderReturn/getOrderForm.json";

    public static final String GET_ALL_EXCHANGE_URL = LocalConsts.HOST + "/OrderReturn/getAllShop.json";
    public static final String GET_EXCHANGE_BY_ID_URL = LocalConsts.HOST + "/OrderReturn/getProductById.json";
}
