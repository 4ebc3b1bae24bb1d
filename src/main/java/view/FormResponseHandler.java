package view;

import android.text.TextUtils;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;

import entity.ApiResponse;

import utils.HttpResponseHandler;

/**
 * Answer of a dialog_form request to the account API: errorCode "0" calls onDone(); else the
 * hint shows the server's message, or that the request failed, and onRefused() follows.
 */
public abstract class FormResponseHandler implements HttpResponseHandler {

	private TextView mHint;

	public FormResponseHandler(TextView hint) {
		mHint = hint;
	}

	protected abstract void onDone();

	/** The server refused; the hint says why. */
	protected void onRefused() {
	}

	@Override
	public void onSuccess(String content) {
		ApiResponse response = new ApiResponse().fromJsonString(content);
		if ("0".equals(response.getErrorCode())) {
			onDone();
		} else {
			mHint.setText(TextUtils.isEmpty(response.getErrorMessage())
					? mHint.getContext().getString(R.string.dialog_request_failed) : response.getErrorMessage());
			onRefused();
		}
	}

	@Override
	public void onFailure() {
		mHint.setText(R.string.dialog_request_failed);
	}
}
