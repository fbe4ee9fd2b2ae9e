/*
 * Supplies the gateway account settings, currency code, return and cancel addresses, and
 * transaction endpoint. It also holds the & and = separators used to join name=value pairs into a
 * query or form body.
 */
package com.alrorel.englishdeep.paymentutils;

public class Constants {

    public static final String ACCESS_CODE = "YOUR_ACCESS_CODE";
    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    public static final String CURRENCY = "INR";

    public static final String REDIRECT_URL = "http://learning.example/payment/test.php";
    public static final String CANCEL_URL = "http://learning.example/payment/test.php";
    public static final String TRANS_URL = "https://test.ccavenue.com/transaction/transaction.do?command=initiateTransaction";

    public static final String PARAMETER_SEP = "&";
    public static final String PARAMETER_EQUALS = "=";
}
