/*
 * Inflates a fixed list of layouts into a detached FrameLayout parent, then looks into a few
 * inflated trees for the drawable types and child order that app code relies on. A layout that
 * cannot inflate throws from inflate and fails the test there; the message of the null check is
 * the layout's entry name.
 */
package com.selnozo.nickelodeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout the app's code inflates or sets as content view inflates, with the custom views
 * (MenuButton, SelnozoTextView, CircularImage, TypegifView) and the drawables the code casts.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/**
	 * Kept by hand: a layout added to the app is not checked until its id is put here, while a
	 * removed one stops this test compiling through R.
	 */
	private static final int[] LAYOUTS = {
			R.layout.about_us, R.layout.activity_main, R.layout.ad_webview, R.layout.alert_tab_1,
			R.layout.alert_tab_3, R.layout.alipay_pay, R.layout.alipay_pay_fregment, R.layout.cgu_tab_1,
			R.layout.continue_fragment, R.layout.controle_parental_tab_1, R.layout.devices_dialog,
			R.layout.devices_list_item, R.layout.end_of_service_tab_1, R.layout.frontpage_fragment,
			R.layout.help_faq_cell_tab_1, R.layout.help_faq_detail_tab_1, R.layout.help_faq_tab_1,
			R.layout.help_faq_tab_1_fregment, R.layout.help_menu_tab_1, R.layout.help_menu_tab_1_fregment,
			R.layout.help_video_tab, R.layout.help_video_tab_fregment, R.layout.history_graph_tab_1,
			R.layout.history_mail_tab_1, R.layout.history_media_cell_tab_1, R.layout.history_media_tab_1,
			R.layout.history_menu_tab_1, R.layout.history_profile_tab_1,
			R.layout.history_profile_tab_1_fregment, R.layout.hl_history_player, R.layout.launch_fragment,
			R.layout.login_fragment, R.layout.login_fragment_activity, R.layout.main_menu_tab_1,
			R.layout.main_menu_tab_2, R.layout.main_menu_tab_3, R.layout.more_course_item,
			R.layout.more_course_series, R.layout.more_courses, R.layout.movie_player_tab_1,
			R.layout.no_account, R.layout.open_members, R.layout.pay, R.layout.pay_finish,
			R.layout.payment_method, R.layout.profile_age_gender_tab_1, R.layout.profile_birthday_tab_1,
			R.layout.profile_birthday_tab_2, R.layout.profile_edit_tab_1_fregment,
			R.layout.profile_menu_tab_1, R.layout.profile_name_tab_1,
			R.layout.profile_program_detail_cell_tab_1, R.layout.profile_program_detail_tab_1,
			R.layout.profile_program_detail_tab_1_fregment, R.layout.profile_program_tab_1,
			R.layout.profile_select_tab_1, R.layout.profile_session_duration_tab_1,
			R.layout.profile_session_duration_tab_1_fregment, R.layout.register, R.layout.renewal_ktm,
			R.layout.session_over_tab_1, R.layout.tutorial_player_tab_1, R.layout.user_center,
			R.layout.user_center_info, R.layout.user_center_info_fregment, R.layout.video_menu_tab_1,
			R.layout.video_menu_tab_2
	};

	@Test
	public void everyLayoutOfTheAppInflates() {
		Context context = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot false the parent only supplies FrameLayout's LayoutParams for each
		// root's layout_* attributes, so no views are added and the loop does not pile up
		// children.
		ViewGroup parent = new FrameLayout(context);
		for (int layout : LAYOUTS) {
			View root = inflater.inflate(layout, parent, false);
			// The message is the entry name, e.g. "pay" for R.layout.pay, so a failure names the
			// file.
			assertNotNull(context.getResources().getResourceEntryName(layout), root);
		}

		// The loading views are cast to AnimationDrawable by the player, the tutorial screen and
		// the more-courses carousel.
		View player = inflater.inflate(R.layout.movie_player_tab_1, parent, false);
		// getBackground() reads the view's android:background; any drawable other than an
		// AnimationDrawable, such as a plain bitmap, fails here.
		assertTrue(player.findViewById(R.id.player_loading_view).getBackground() instanceof AnimationDrawable);
		// This one is checked through ImageView.getDrawable(), its src rather than its background,
		// so the view must also be an ImageView or the cast throws.
		assertTrue(((ImageView) player.findViewById(R.id.introduce_loading)).getDrawable() instanceof AnimationDrawable);
		View tutorial = inflater.inflate(R.layout.video_menu_tab_2, parent, false);
		assertTrue(tutorial.findViewById(R.id.loading_view).getBackground() instanceof AnimationDrawable);
		View series = inflater.inflate(R.layout.more_course_series, parent, false);
		assertTrue(((ImageView) series.findViewById(R.id.series_loading_view)).getDrawable() instanceof AnimationDrawable);
		// AboutUsActivity makes the page's background transparent, so it must have one.
		assertNotNull(inflater.inflate(R.layout.about_us, parent, false).findViewById(R.id.webView1).getBackground());

		// MenuButton reads its title from index 1 of its styleable: the help menu shows "FAQ".
		ViewGroup help = (ViewGroup) inflater.inflate(R.layout.help_menu_tab_1, parent, false)
				.findViewById(R.id.menuButton1);
		// Index 1 means the title is MenuButton's second child; reordering its children breaks
		// this lookup before the text is even compared.
		TextView title = (TextView) help.getChildAt(1);
		assertEquals(context.getString(R.string.label_tab_faq), title.getText().toString());
	}
}
