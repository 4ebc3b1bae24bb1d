package entity;

/**
 * Answer of a WeChat QR code order; same fields as the Alipay one.
 */
public class WechatQrCodePayResponse extends AliQrCodePayResponse {
}
