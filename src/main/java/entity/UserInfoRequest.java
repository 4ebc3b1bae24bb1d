package entity;

/**
 * Request of the account details (…/mnj/user/detail.action): the token only.
 */
public class UserInfoRequest extends SignedInRequest {
}
