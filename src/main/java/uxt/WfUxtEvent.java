package uxt;

/**
 * A UXT event: its kind and up to five parameters (null where unused).
 */
public class WfUxtEvent
{
	private final TUxtEventId m_id;
	private final WfUxtEventParam[] m_params;

	private WfUxtEvent(TUxtEventId id, WfUxtEventParam[] params)
	{
		m_id = id;
		m_params = params;
	}

	public static WfUxtEvent Create(TUxtEventId id, WfUxtEventParam p1, WfUxtEventParam p2, WfUxtEventParam p3, WfUxtEventParam p4, WfUxtEventParam p5)
	{
		return new WfUxtEvent(id, new WfUxtEventParam[] {p1, p2, p3, p4, p5});
	}

	public TUxtEventId GetId()
	{
		return m_id;
	}

	/** Parameter 0..4, null where unused. */
	public WfUxtEventParam GetParam(int index)
	{
		return m_params[index];
	}
}
