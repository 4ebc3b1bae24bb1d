package entity;

/**
 * Answer of an order paid through the Alipay app pay.
 */
public class AliPayResponse extends PayResponse {
}
