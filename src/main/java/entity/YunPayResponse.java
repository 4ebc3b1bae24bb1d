package entity;

/**
 * Answer of an order paid through the YunOS pay.
 */
public class YunPayResponse extends PayResponse {
}
