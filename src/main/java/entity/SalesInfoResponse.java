package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of the sales banner: its image and the page it opens.
 */
public class SalesInfoResponse extends ApiResponse {
	private String mImage;
	private String mUrl;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		mImage = optString(json, "mImage");
		mUrl = optString(json, "mUrl");
	}

	public String getmImage() {
		return mImage;
	}

	public String getmUrl() {
		return mUrl;
	}
}
