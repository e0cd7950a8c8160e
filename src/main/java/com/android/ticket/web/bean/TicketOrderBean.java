/*
 * Holds one ticket order as strings: order-level totals, identifiers, times and state, next to
 * per-ticket details such as bus type, price, adult and child counts and seat numbers. Nothing
 * here converts or checks these values, so callers must parse any amount, count or time they need.
 * Every field starts null and changes only through its setter.
 */
package com.android.ticket.web.bean;

import java.io.Serializable;

/**
 * 订单Bean
 *
 */

public class TicketOrderBean implements Serializable {
    private String orderId;// 主订单Id
    /**
     * The field comments make totalAmount a price, while orderTicketAmount and
     * orderTicketAmountChild are ticket counts, so the word Amount means different things in
     * different fields.
     */
    private String totalAmount;// 总价
    private String totalCount;// 总数
    /**
     * This is a separate identifier from orderId, and the class keeps no link between the two, so
     * each one must be set on its own.
     */
    private String sendOrderId;// 上送订单号
    private String orderTime;// 下单时间
    /**
     * A free-form string, so the set of state values is decided by whoever fills the bean.
     */
    private String orderState;// 订单状态
    private String orderGetAddress;// 取票地点
    private String orderPayTime;// 支付时间
    /**
     * Kept apart from totalAmount, so the price actually paid can differ from the order total, and
     * nothing here compares the two.
     */
    private String orderPayPrice;// 实际支付价格
    private String orderTicketType;// 班车类型
    private String orderTicketPrice;// 班车价格
    private String orderTicketAmount;// 普通票张数
    private String orderTicketAmountChild;// 儿童票张数
    private String orderTicketSeat;// 订单票号
    /**
     * The field comment ties this total to a single sub-order, so it belongs with the per-ticket
     * fields above it rather than with the order totals.
     */
    private String orderTicketAmountPrice;// 每条子订单总金额

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getSendOrderId() {
        return sendOrderId;
    }

    public void setSendOrderId(String sendOrderId) {
        this.sendOrderId = sendOrderId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getOrderGetAddress() {
        return orderGetAddress;
    }

    public void setOrderGetAddress(String orderGetAddress) {
        this.orderGetAddress = orderGetAddress;
    }

    public String getOrderPayTime() {
        return orderPayTime;
    }

    public void setOrderPayTime(String orderPayTime) {
        this.orderPayTime = orderPayTime;
    }

    public String getOrderPayPrice() {
        return orderPayPrice;
    }

    public void setOrderPayPrice(String orderPayPrice) {
        this.orderPayPrice = orderPayPrice;
    }

    public String getOrderTicketType() {
        return orderTicketType;
    }

    public void setOrderTicketType(String orderTicketType) {
        this.orderTicketType = orderTicketType;
    }

    public String getOrderTicketPrice() {
        return orderTicketPrice;
    }

    public void setOrderTicketPrice(String orderTicketPrice) {
        this.orderTicketPrice = orderTicketPrice;
    }

    public String getOrderTicketAmount() {
        return orderTicketAmount;
    }

    public void setOrderTicketAmount(String orderTicketAmount) {
        this.orderTicketAmount = orderTicketAmount;
    }

    public String getOrderTicketAmountChild() {
        return orderTicketAmountChild;
    }

    public void setOrderTicketAmountChild(String orderTicketAmountChild) {
        this.orderTicketAmountChild = orderTicketAmountChild;
    }

    public String getOrderTicketSeat() {
        return orderTicketSeat;
    }

    public void setOrderTicketSeat(String orderTicketSeat) {
        this.orderTicketSeat = orderTicketSeat;
    }

    public String getOrderTicketAmountPrice() {
        return orderTicketAmountPrice;
    }

    public void setOrderTicketAmountPrice(String orderTicketAmountPrice) {
        this.orderTicketAmountPrice = orderTicketAmountPrice;
    }
}
