package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of the WeChat binding QR code (…/mnj/user/qrCodeGen.action): the URL to draw and its
 * lifetime in seconds.
 */
public class QrCodeResponse extends ApiResponse {
	private String url;
	private Long expire_seconds;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		url = optString(json, "url");
		expire_seconds = json.isNull("expire_seconds") ? null : json.optLong("expire_seconds");
	}

	public String getUrl() {
		return url;
	}

	public Long getExpire_seconds() {
		return expire_seconds;
	}
}
