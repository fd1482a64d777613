/*
 * A plain, mutable holder of one goods and its coupon. Every field starts at Java's default (null,
 * 0 or 0.0) and is filled through its setter, with no checks or conversion. Prices and ratios are
 * doubles, counts and cut_money are ints, and times are strings. Only some fields have a getter.
 * commission, coupons_id, coupons_link, coupons_num, coupons_residual, goods_link, goods_type, id,
 * income_ratio, shop_id, shop_name and shop_wang can be set but not read back through this class.
 */
package com.lf.coupon.logic.goods;

/**
 * One goods with its coupon, as the goods loaders read it from the server.
 */
public class GoodsBean {
    /**
     * Stays 0.0 until set, so a goods read without this value shows a coupon of 0.
     */
    private double coupons_money;
    private double commission;
    /**
     * Kept as text, exactly as given. It is separate from the numeric coupons_money, and nothing
     * here keeps the two in step.
     */
    private String coupons_denomination;
    private double goods_price;
    private String coupons_id;
    private String coupons_link;
    /**
     * coupons_num and coupons_residual are independent ints. Nothing checks that the residual is
     * no larger than the number.
     */
    private int coupons_num;
    private int coupons_residual;
    /**
     * end_time and start_time are stored as strings with no format check and no parsing.
     */
    private String end_time;
    private String goods_id;
    private String goods_image;
    /**
     * The URL GoodsActivity opens on the detail page when the goods is tapped.
     */
    private String goods_info_url;
    private int goods_sales;
    private String goods_link;
    private String goods_name;
    private String goods_type;
    private String id;
    private double income_ratio;
    private String promote_link;
    private String shop_id;
    private String shop_name;
    private String shop_type;
    private String shop_wang;
    private String start_time;
    /**
     * An int, unlike the other money fields, so it holds whole amounts only.
     */
    private int cut_money;

    public void setCoupons_money(double coupons_money) {
        this.coupons_money = coupons_money;
    }

    public double getCoupons_money() {
        return coupons_money;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public void setCoupons_denomination(String coupons_denomination) {
        this.coupons_denomination = coupons_denomination;
    }

    public String getCoupons_denomination() {
        return coupons_denomination;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setCoupons_id(String coupons_id) {
        this.coupons_id = coupons_id;
    }

    public void setCoupons_link(String coupons_link) {
        this.coupons_link = coupons_link;
    }

    public void setCoupons_num(int coupons_num) {
        this.coupons_num = coupons_num;
    }

    public void setCoupons_residual(int coupons_residual) {
        this.coupons_residual = coupons_residual;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_info_url(String goods_info_url) {
        this.goods_info_url = goods_info_url;
    }

    public String getGoods_info_url() {
        return goods_info_url;
    }

    public void setGoods_sales(int goods_sales) {
        this.goods_sales = goods_sales;
    }

    public int getGoods_sales() {
        return goods_sales;
    }

    public void setGoods_link(String goods_link) {
        this.goods_link = goods_link;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIncome_ratio(double income_ratio) {
        this.income_ratio = income_ratio;
    }

    public void setPromote_link(String promote_link) {
        this.promote_link = promote_link;
    }

    public String getPromote_link() {
        return promote_link;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_wang(String shop_wang) {
        this.shop_wang = shop_wang;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setCut_money(int cut_money) {
        this.cut_money = cut_money;
    }

    public int getCut_money() {
        return cut_money;
    }
}
