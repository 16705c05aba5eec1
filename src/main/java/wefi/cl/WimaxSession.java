/*
 * A ConnSession subclass with one extra serializable field, the base station id, kept as a string.
 */
package wefi.cl;

/**
 * A session on a WiMAX network, with its base station id.
 */
public class WimaxSession extends ConnSession {
	private static final long serialVersionUID = 1L;
	private String bsId;

	public String getBsId() {
		return bsId;
	}

	public void setBsId(String bsId) {
		this.bsId = bsId;
	}

	@Override
	public String toString() {
		return "WimaxSession{bsId='" + bsId + "' " + super.toString() + '}';
	}
}
