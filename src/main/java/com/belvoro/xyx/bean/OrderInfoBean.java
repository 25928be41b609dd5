/*
 * There are no setters, so Gson writes the private fields by reflection, and a key missing from
 * the JSON leaves its field null. MainActivityTest expects pay to turn amount "6" into 600 and to
 * reject "6.5".
 */
package com.belvoro.xyx.bean;

/**
 * The page's order JSON, filled by Gson; every field is a string, named as its JSON key.
 */
public class OrderInfoBean {
    private String amount;
    private String product_id;
    private String goods_name;
    private String goods_desc;
    private String order_id;

    public String getAmount() {
        return amount;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_desc() {
        return goods_desc;
    }

    public String getOrder_id() {
        return order_id;
    }
}
