/*
 * Adds no fields; its own class lets the report keep these sessions in a separate array.
 */
package wefi.cl;

/**
 * A stretch of time the device had no data connection.
 */
public class NoConnSession extends ConnSession {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "NoConnSession{" + super.toString() + '}';
	}
}
