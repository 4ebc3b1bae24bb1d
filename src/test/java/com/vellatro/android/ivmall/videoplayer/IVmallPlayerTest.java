package com.vellatro.android.ivmall.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnozo.nickelodeon.TestSupport;
import com.vellatro.android.ivmall.videoplayer.beans.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** IVmallPlayer.init and getDeviceInfo, as a hosting app calls them at its start. */
@RunWith(RobolectricTestRunner.class)
public class IVmallPlayerTest extends PlayerHost {

	@Test
	public void initReportsTheDeviceAndGivesItsIdentity() {
		final List<String> calls = new ArrayList<String>();
		int stats = StubServer.count("stats");
		IVmallPlayer.getInstance().init(host, "http://media-server.example/drm",
				(type, error) -> calls.add(type + "/" + error));
		assertEquals("[1/0]", calls.toString());
		TestSupport.run(() -> StubServer.count("stats") > stats);

		DeviceInfo info = IVmallPlayer.getDeviceInfo();
		String id = info.getDeviceDRMId();
		assertTrue(id.matches("[0-9a-f]{32}"));
		assertEquals(id, info.getSeiralNo());
		assertEquals(id.substring(8, 20), info.getMacAddr());
		assertEquals("loco", info.getDrmType());

		// without a DRM server address nothing is set up and the host is not called
		IVmallPlayer.getInstance().init(host, null, (type, error) -> calls.add(type + "/" + error));
		assertEquals(1, calls.size());
	}
}
