package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of the WeChat binding query (…/mnj/user/queryBindMM.action): the bound nickname.
 */
public class QrCodeBindAccountReponse extends ApiResponse {
	private String nickname;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		nickname = optString(json, "nickname");
	}

	public String getNickname() {
		return nickname;
	}
}
