package com.cohen.paylib.model;

/**
 * Stand-in for the pay library's Alipay order (not served): the signed order string the server's
 * Alipay pay parameters give.
 */
public class AliOrderModel {

    private String orderInfo;
}
