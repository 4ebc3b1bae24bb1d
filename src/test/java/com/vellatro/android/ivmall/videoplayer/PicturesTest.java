/*
 * Drives the picture screen that IVmallPlayer.playPictures starts from the host, with three
 * pictures and a renderer marked available. One test walks the screen in order: the page counter
 * in the title, the slide show timer, projecting through DMC, rotating the shown picture, then
 * paging by hand. Each step relies on the page and projection state the step before left, so the
 * steps cannot be reordered freely.
 */
package com.vellatro.android.ivmall.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.nickelodeon.TestSupport;
import com.vellatro.android.ivmall.videoplayer.activities.ImageDetailActivity;
import com.vellatro.android.ivmall.videoplayer.adapters.ImageViewPagerAdapter;
import com.vellatro.android.ivmall.videoplayer.beans.Picture;

import java.io.File;

import middleware.dlna.DMC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The picture screen of IVmallPlayer.playPictures. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest extends PlayerHost {

	@Test
	public void pagesRotatesAndProjectsThePictures() {
		// Set before the screen opens, so the projection dialog below has a device at row 0.
		DMC.setRendererAvailable(true);
		SparseArray<Picture> pictures = new SparseArray<Picture>();
		for (int i = 0; i < 3; i++) {
			pictures.put(i, new Picture("http://cdn.example/images/picture-" + i + ".png"));
		}
		// Read before playPictures, so any image request the screen makes afterwards raises the
		// count above it.
		int images = StubServer.count("image");
		IVmallPlayer.getInstance().playPictures(host, pictures, 0);
		// next checks that the host started ImageDetailActivity for a result, and open builds the
		// screen from that intent and records it so closeScreens ends it.
		ImageDetailActivity screen = open(ImageDetailActivity.class, next(host, ImageDetailActivity.class));
		TextView title = (TextView) screen.findViewById(R.id.pic_title);
		// The title is the 1-based page over the count: index 0 of three pictures gives 1/3.
		assertEquals("1/3", title.getText().toString());
		TestSupport.run(() -> StubServer.count("image") > images);

		// the slide show moves on at once, then every 4 s
		screen.findViewById(R.id.play_pause).performClick();
		// idle(0) runs only tasks already due, so this move to page two is the immediate one, not
		// a timed one.
		idle(0);
		assertEquals("2/3", title.getText().toString());
		// Four more seconds bring the next timed step, from index 1 to 2, shown as 3/3.
		idle(4);
		assertEquals("3/3", title.getText().toString());

		screen.findViewById(R.id.project).performClick();
		ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ivmvp_project_dialog_listview);
		// Picking row 0 while index 2 is shown projects that picture's URL.
		devices.performItemClick(null, 0, 0);
		assertEquals(pictures.get(2).getUrl(), DMC.url());

		// the turned picture is saved and projected in place of the first
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		// Page 2's fragment is the one on screen; its drawable must be loaded before the picture
		// can be turned.
		ImageView shown = (ImageView) ((ImageViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(2).getView()
				.findViewById(R.id.imageView);
		TestSupport.run(() -> shown.getDrawable() != null);
		screen.findViewById(R.id.rotate).performClick();
		// Polled because the switch to the rotated file does not happen within the click.
		TestSupport.run(() -> DMC.url().endsWith("ivmip_2_rotate.jpg"));
		// DMC's URL is now a local file path, and a non-empty file shows the turned image was
		// written.
		assertTrue(new File(DMC.url()).length() > 0);

		// paging while projecting projects the page shown
		pager.setCurrentItem(1);
		// Projection is still on, so going back to index 1 both updates the title and sends that
		// page's URL to the renderer.
		assertEquals("2/3", title.getText().toString());
		assertEquals(pictures.get(1).getUrl(), DMC.url());
	}
}
