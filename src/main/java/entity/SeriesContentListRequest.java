package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the series and episode lists (…/mnj/content/seriesContentList.action), either for
 * a series (guid) or for the series of an episode (contentId).
 */
public class SeriesContentListRequest extends SignedInRequest {
	private String guid;
	private String contentId;

	public SeriesContentListRequest(String token) {
		super(token);
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		return super.toJson().put("guid", guid).put("contentId", contentId);
	}
}
