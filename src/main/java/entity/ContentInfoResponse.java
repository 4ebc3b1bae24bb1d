package entity;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * Answer of an episode's introduction card: title, series, series picture name and the
 * capacities (aims) the episode trains.
 */
public class ContentInfoResponse extends ApiResponse {
	private String title;
	private String series;
	private String seriesThumb;
	private List<String> capacity;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		title = optString(json, "title");
		series = optString(json, "series");
		seriesThumb = optString(json, "seriesThumb");
		capacity = optStringList(json, "capacity");
	}

	public String getTitle() {
		return title;
	}

	public String getSeries() {
		return series;
	}

	public String getSeriesThumb() {
		return seriesThumb;
	}

	public List<String> getCapacity() {
		return capacity;
	}
}
