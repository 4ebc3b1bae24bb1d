package entity;

/**
 * Request of the VIP offers (…/mnj/buy/vipList.action): the token only.
 */
public class VIPRequest extends SignedInRequest {

	public VIPRequest(String token) {
		super(token);
	}
}
