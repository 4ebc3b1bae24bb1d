package view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;

/**
 * Guide shown over the player the first time: which keys pause and open the menu. OK, Back or a
 * touch outside closes it.
 */
public class BeforeMoviePlayerDialog extends Dialog {

	public BeforeMoviePlayerDialog(Context context) {
		super(context, R.style.alert_dialog);
		setContentView(R.layout.dialog_message);
		((TextView) findViewById(R.id.dialog_message)).setText(R.string.dialog_guide);
		findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setCanceledOnTouchOutside(true);
	}
}
