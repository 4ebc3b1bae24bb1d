/*
 * Holds one episode entry read from an answer's JSON, with equality and hashing both keyed on
 * contentId alone.
 */
package entity;

import java.util.List;

import org.json.JSONObject;

/**
 * An episode in the episode carousel. Two entries are equal when their contentId is.
 */
public class ContentEpisode {
	public String contentId;
	public String episode;
	public String title;
	private List<String> capacity;

	public ContentEpisode(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * A key that is absent or JSON null leaves its field null, and a missing capacity array leaves
	 * the list null rather than empty.
	 */
	ContentEpisode(JSONObject json) {
		contentId = ApiResponse.optString(json, "contentId");
		episode = ApiResponse.optString(json, "episode");
		title = ApiResponse.optString(json, "title");
		capacity = ApiResponse.optStringList(json, "capacity");
	}

	public List<String> getCapacity() {
		return capacity;
	}

	@Override
	public boolean equals(Object o) {
		// Two entries with null contentId are never equal, and hashCode returns 0 for them,
		// consistent with this check.
		return o instanceof ContentEpisode && contentId != null
				&& contentId.equals(((ContentEpisode) o).contentId);
	}

	@Override
	public int hashCode() {
		return contentId == null ? 0 : contentId.hashCode();
	}
}
