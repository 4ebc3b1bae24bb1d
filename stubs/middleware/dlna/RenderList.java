/*
 * Stand-in for the renderer entry of the native DLNA library behind middleware.dlna (a DLNA media
 * renderer found on the network: its friendly name and UUID). Only the members the app uses.
 */
package middleware.dlna;

public class RenderList {

	private String name;
	private String uuid;

	public RenderList() {
	}

	RenderList(String name, String uuid) {
		this.name = name;
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUUID() {
		return uuid;
	}
}
