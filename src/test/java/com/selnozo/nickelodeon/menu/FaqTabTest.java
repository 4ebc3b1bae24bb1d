/*
 * Checks the FAQ tab against the bundled user-manual.json asset. The menu is opened for a
 * signed-in profile, the tab is reached by clicking menuProfile, and the list's size and one row
 * title are compared with the parsed JSON. Clicking the third row must start HelpFaqDetailActivity
 * with that entry's title. That activity is then built from the captured intent, and the test
 * checks its title view and that its WebView's loaded page contains the entry's answer.
 */
package com.selnozo.nickelodeon.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.HelpFaqDetailActivity;
import com.selnozo.nickelodeon.activity.MainMenuActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The FAQ tab (HelpFaqFregment): the bundled questions, one answer in HelpFaqDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class FaqTabTest {

	@Test
	public void listsTheBundledQuestionsAndOpensAnAnswer() throws Exception {
		MainMenuActivity menu = Menus.open(Menus.signedIn()).get();
		InputStream in = menu.getAssets().open("user-manual.json");
		JSONArray faq = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		menu.findViewById(R.id.menuProfile).performClick();
		// The click only posts its fragment work to the paused main looper. Idling runs that work,
		// so listView1 can be found.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) menu.findViewById(R.id.listView1);
		assertEquals(faq.length(), list.getCount());
		// Robolectric does not lay out the ListView, so its row views are created here; without
		// this, getChildAt returns null.
		shadowOf(list).populateItems();
		assertEquals(faq.getJSONObject(1).getString("title"),
				((TextView) list.getChildAt(1).findViewById(R.id.fontTextView1)).getText().toString());

		// Position 2 is the third row and matches faq.getJSONObject(2) below; the same value is
		// passed as the row id.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent detail = shadowOf(menu).getNextStartedActivity();
		JSONObject question = faq.getJSONObject(2);
		assertEquals(HelpFaqDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(question.getString("title"), detail.getStringExtra("title"));
		HelpFaqDetailActivity answer = Robolectric.buildActivity(HelpFaqDetailActivity.class, detail).setup().get();
		assertEquals(question.getString("title"), ((TextView) answer.findViewById(R.id.fontTextView1)).getText().toString());
		// The answer goes into the page as HTML with a base URL, so the test checks that the page
		// contains it rather than equals it.
		String page = shadowOf((WebView) answer.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(question.getString("answer")));
	}
}
