package entity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of the series and episode lists: all series, the selected one and its episodes.
 * seriesGuid is not in the answer: ContentModel sets it to the guid that was asked for.
 */
public class SeriesContentListResponse extends ApiResponse {
	private List<ContentSeries> seriesList;
	private ContentSeries selectedSeries;
	private List<ContentEpisode> episodeList;
	private String seriesGuid;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		JSONArray array = json.optJSONArray("seriesList");
		if (array != null) {
			seriesList = new ArrayList<ContentSeries>();
			for (int i = 0; i < array.length(); i++) {
				seriesList.add(new ContentSeries(array.optJSONObject(i)));
			}
		}
		JSONObject selected = json.optJSONObject("selectedSeries");
		if (selected != null) {
			selectedSeries = new ContentSeries(selected);
		}
		array = json.optJSONArray("episodeList");
		if (array != null) {
			episodeList = new ArrayList<ContentEpisode>();
			for (int i = 0; i < array.length(); i++) {
				episodeList.add(new ContentEpisode(array.optJSONObject(i)));
			}
		}
	}

	public List<ContentSeries> getSeriesList() {
		return seriesList;
	}

	public ContentSeries getSelectedSeries() {
		return selectedSeries;
	}

	public List<ContentEpisode> getEpisodeList() {
		return episodeList;
	}

	public String getSeriesGuid() {
		return seriesGuid;
	}

	public void setSeriesGuid(String seriesGuid) {
		this.seriesGuid = seriesGuid;
	}
}
