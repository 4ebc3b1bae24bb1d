package entity;

/**
 * Order of a VIP offer paid through the YunOS pay.
 */
public class YunPayRequest extends PayRequest {
}
