/*
 * A serializable ConnSession subclass that adds three cellular fields; toString nests the base
 * class's text inside its own.
 */
package wefi.cl;

/**
 * A session on a cellular network: its PLMN (MCC and MNC), cell id and network type.
 */
public class CellSession extends ConnSession {
	private static final long serialVersionUID = 1L;
	private int plmn;
	private int cellId;
	private byte netType;

	public int getPlmn() {
		return plmn;
	}

	public void setPlmn(int plmn) {
		this.plmn = plmn;
	}

	public int getCellId() {
		return cellId;
	}

	public void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public byte getNetType() {
		return netType;
	}

	public void setNetType(byte netType) {
		this.netType = netType;
	}

	@Override
	public String toString() {
		return "CellSession{plmn=" + plmn + ", cellId=" + cellId + ", netType=" + netType + ' ' + super.toString() + '}';
	}
}
