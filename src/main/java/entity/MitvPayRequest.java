package entity;

/**
 * Order of a VIP offer paid through the Mi TV pay.
 */
public class MitvPayRequest extends PayRequest {
}
