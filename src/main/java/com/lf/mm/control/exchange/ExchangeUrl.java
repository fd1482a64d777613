package com.lf.mm.control.exchange;

/**
 * Endpoints for the exchange requests. The first two are sent as POST; the rest get their
 * parameters appended to the URL.
 */
class ExchangeUrl {
    public static final String EXCHANGE_RATES_URL = "https://www.shop.example/OrderReturn/addOrderForm.json";
    public static final String EXCHANGE_VIRTUAL_GOODS_URL = "https://www.shop.example/OrderReturn/taoBaoOrderAdd.json";
    public static final String EXCHANGE_LIST_URL = "https://www.shop.example/OrderReturn/getOrderForm.json";

    public static final String GET_ALL_EXCHANGE_URL = "https://www.shop.example/OrderReturn/getAllShop.json";
    public static final String GET_EXCHANGE_BY_ID_URL = "https://www.shop.example/OrderReturn/getProductById.json";
}
