package entity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON API answers: every answer carries errorCode ("0" = ok) and errorMessage.
 * Subclasses read their own fields in parse(JSONObject).
 */
public class ApiResponse {
	protected String errorCode;
	protected String errorMessage;

	/** @throws IOException when json has no errorCode, i.e. is no answer of the API. */
	public void parse(JSONObject json) throws IOException {
		if (!json.has("errorCode")) {
			throw new IOException("no errorCode in answer");
		}
		errorCode = optString(json, "errorCode");
		errorMessage = optString(json, "errorMessage");
	}

	/**
	 * Parses the answer body into this object and returns it. A body that is no API answer
	 * leaves the fields unset, so getErrorCode() is null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ApiResponse> T fromJsonString(String content) {
		try {
			parse(new JSONObject(content));
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		return (T) this;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** The string value of name, or null when it is absent or JSON null. */
	static String optString(JSONObject json, String name) {
		return json.isNull(name) ? null : json.optString(name);
	}

	/** The strings of the array name, or null when it is absent. */
	static List<String> optStringList(JSONObject json, String name) {
		JSONArray array = json.optJSONArray(name);
		if (array == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}
