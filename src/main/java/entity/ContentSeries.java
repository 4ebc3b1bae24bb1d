package entity;

import org.json.JSONObject;

/**
 * A series in the series carousel. Two entries are equal when their guid is.
 */
public class ContentSeries {
	public String guid;
	public String series;
	public String seriesImg;

	ContentSeries(JSONObject json) {
		guid = ApiResponse.optString(json, "guid");
		series = ApiResponse.optString(json, "series");
		seriesImg = ApiResponse.optString(json, "seriesImg");
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ContentSeries && guid != null && guid.equals(((ContentSeries) o).guid);
	}

	@Override
	public int hashCode() {
		return guid == null ? 0 : guid.hashCode();
	}
}
