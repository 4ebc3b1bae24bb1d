package upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;
import utils.ToastUtils;
import utils.Utils;

/**
 * Version check: asks the server for the newest version of the app. When it offers another
 * version than this one, a dialog offers to open its download page.
 */
public class UpgradeBean {
	private static final String TAG = "UpgradeBean";
	private static final String UPGRADE_URL = "http://api.example/mnj/user/upgrade.action";
	private Context mContext;

	public UpgradeBean(Context context) {
		mContext = context;
	}

	/**
	 * @param silent true for the check at start: the server's message is shown only when an
	 *            upgrade is offered.
	 */
	public void checkUpgrade(final boolean silent) {
		final String version = Utils.getVersion(mContext);
		JSONObject request = new JSONObject();
		try {
			request.put("client", "android");
			request.put("appVersion", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.SendRequest(UPGRADE_URL, request.toString(), new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject answer = new JSONObject(content);
					String latest = answer.optString("version");
					final String url = answer.optString("url");
					String message = answer.optString("errorMessage");
					if ("0".equals(answer.optString("errorCode")) && !url.isEmpty()
							&& !latest.isEmpty() && !latest.equals(version)) {
						new AlertDialog.Builder(mContext).setTitle(latest).setMessage(message)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									}
								}).setNegativeButton(android.R.string.cancel, null).show();
					} else if (!silent && !message.isEmpty()) {
						ToastUtils.showToast(mContext, message);
					}
				} catch (JSONException e) {
					DebugLog.e(TAG, "bad upgrade answer: " + e.getMessage());
				}
			}

			@Override
			public void onFailure() {
				DebugLog.e(TAG, "upgrade check failed");
			}
		});
	}
}
