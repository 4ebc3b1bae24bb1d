package entity;

/**
 * Order of a VIP offer paid through the Alipay app pay.
 */
public class AliPayRequest extends PayRequest {
}
