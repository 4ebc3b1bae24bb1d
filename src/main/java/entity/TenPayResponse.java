package entity;

/**
 * Answer of an order paid through the WeChat app pay.
 */
public class TenPayResponse extends PayResponse {
}
