/*
 * Stand-in for the media-server part (DMS) of the native DLNA library behind middleware.dlna.
 * Only the member the app calls; nothing is shared on the network.
 */
package middleware.dlna;

public class DMS {

	public static int DMS_Init() {
		return 0;
	}
}
