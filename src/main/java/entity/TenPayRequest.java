package entity;

/**
 * Order of a VIP offer paid through the WeChat app pay.
 */
public class TenPayRequest extends PayRequest {
}
