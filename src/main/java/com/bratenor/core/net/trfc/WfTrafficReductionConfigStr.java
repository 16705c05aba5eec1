/*
 * Holds the config paths and value names for traffic-reduction settings and converts between them
 * and the limit and interval enum types. Init fills two static tables, an index-to-name array and
 * a name-to-index map, which TypeIndexToValueName, LimitPath, CounterPath and StringToLimitType
 * read, so Init must run before any of them. ConnType and ApListByConnType map connection types to
 * fixed strings, and TimestampPath builds paths under the timestamp subtree. Interval names
 * resolve through an explicit if-chain rather than a table.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.Map;

public class WfTrafficReductionConfigStr
{
    private final static String module = "TrfcRdct";

    /**
     * IsLimitPath and IsIntervalPath test incoming paths against these roots by prefix.
     */
    public final static String NODE_PATH_TRAFFIC_REDUCTION_TPLGY_FRESH = "/wefi/runtime/traffic_reduction/tplgyFresh";
    public final static String NODE_PATH_TRAFFIC_REDUCTION_INTERVALS   = "/wefi/runtime/traffic_reduction/intervals";
    public final static String NODE_PATH_TRAFFIC_REDUCTION_LIMITS      = "/wefi/runtime/traffic_reduction/limits";
    public final static String NODE_PATH_TRAFFIC_REDUCTION_COUNTERS    = "/wefi/runtime/traffic_reduction/counters";

    //------limits---------
    public static final String VAL_NAME_BEHAVIOR_LIMIT_CELL = "behavior_limit_cell";
    public static final String VAL_NAME_PACKET_LIMIT_CELL = "packet_limit_cell";
    public static final String VAL_NAME_CACHE_FILE_LIMIT_CELL = "cache_limit_cell";

    public static final String VAL_NAME_PACKET_LIMIT_WIFI = "packet_limit_wifi";
    public static final String VAL_NAME_CACHE_FILE_LIMIT_WIFI = "cache_limit_wifi";

    public static final String VAL_NAME_RESET_DAY = "reset_day";
    public static final String VAL_NAME_TPLGY_FRESH_PERIOD = "tplgy_fresh_period";

    //-------interval-------
    public static final String VAL_NAME_BW_INTERVAL_CELL = "bw_interval_cell";
    public static final String VAL_NAME_BW_INTERVAL_WIFI = "bw_interval_wifi";
    public static final String VAL_NAME_BW_INTERVAL_AP = "bw_interval_ap";
    public static final String VAL_NAME_SRVR_INTERVAL_MAX_LOCATION = "srvr_interval_max_location";
    public static final String VAL_NAME_SRVR_INTERVAL_MAX_TIME_CELL = "srvr_interval_max_time_cell";
    public static final String VAL_NAME_SRVR_INTERVAL_MAX_TIME_WIFI = "srvr_interval_max_time_wifi";
    public static final String VAL_NAME_SRVR_INTERVAL_MIN_TIME = "srvr_interval_min_time";

    /**
     * Indexed by the FromEnumToInt value of a limit type; only Init fills it.
     */
    private static String[] mTypeToNameString;
    /**
     * Reverse of mTypeToNameString, used by StringToLimitType.
     */
    private static Map<String, Integer> mNameStringToType;

    /**
     * Fixed when the class is initialized and used as the array length in Init.
     */
    private static final int NUMBER_OF_TRL_VALUES = TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt();

    /**
     * Names only the five limit types listed below; any other index under NUMBER_OF_TRL_VALUES
     * stays null. Calling Init again replaces both tables.
     */
    public static void Init() throws WfException
    {
        mTypeToNameString = new String[NUMBER_OF_TRL_VALUES];

        mTypeToNameString[TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL.FromEnumToInt()] = VAL_NAME_PACKET_LIMIT_CELL;
        mTypeToNameString[TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_CELL.FromEnumToInt()] = VAL_NAME_CACHE_FILE_LIMIT_CELL;
        mTypeToNameString[TTrafficReductionLimits.TRL_BEHAVIOR_LIMIT_CELL.FromEnumToInt()] = VAL_NAME_BEHAVIOR_LIMIT_CELL;
        mTypeToNameString[TTrafficReductionLimits.TRL_PACKET_LIMIT_WIFI.FromEnumToInt()] = VAL_NAME_PACKET_LIMIT_WIFI;
        mTypeToNameString[TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_WIFI.FromEnumToInt()] = VAL_NAME_CACHE_FILE_LIMIT_WIFI;

        mNameStringToType = BaseUtilExt.createMap();
        // Each index maps its name back to that index, so name to index to name round-trips for
        // the named types.
        for (int trl = 0; trl < TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt(); ++trl)
        {
            String typeString = mTypeToNameString[trl];
            Integer typeInt = trl;
            mNameStringToType.put(typeString, typeInt);
        }
    }

    /**
     * Any type other than cell or wifi yields WfStringUtils.NullString().
     */
    public static String ConnType(TConnType connType)
    {
        String connTypeStr;
        switch (connType)
        {
            case CNT_CELL:
                connTypeStr = "cell";
                break;
            case CNT_WIFI:
                connTypeStr = "wifi";
                break;
            default:
                connTypeStr = WfStringUtils.NullString();
        }
        return connTypeStr;
    }

    /**
     * Same mapping pattern as ConnType; it supplies the sub-array name that
     * WfTrafficReductionApList opens.
     */
    public static String ApListByConnType(TConnType connType)
    {
        String apListStr;
        switch (connType)
        {
            case CNT_CELL:
                apListStr = "cell_ap_list";
                break;
            case CNT_WIFI:
                apListStr = "wifi_ap_list";
                break;
            default:
                apListStr = WfStringUtils.NullString();
        }
        return apListStr;
    }

    /**
     * For example, "bandwidth" gives the timestamp root followed by "/bandwidth".
     */
    public static String TimestampPath(String timestampNameSpace)
    {
        return new StringBuilder("/wefi/runtime/traffic_reduction/timestamp").append("/").append(timestampNameSpace).toString();
    }

    // limits ------------------------

    public static String TypeIndexToValueName(int index)
    {
        // The index must be below NUMBER_OF_TRL_VALUES, or array access throws; before Init, the
        // array is null.
        return mTypeToNameString[index];
    }

    public static String TypeToValueName(TTrafficReductionLimits trfcLmtf)
    {
        return TypeIndexToValueName(trfcLmtf.FromEnumToInt());
    }

    public static String LimitPath(TTrafficReductionLimits trfcLmtf)
    {
        return Path(trfcLmtf, NODE_PATH_TRAFFIC_REDUCTION_LIMITS);
    }

    public static String CounterPath(TTrafficReductionLimits trfcLmtf)
    {
        return Path(trfcLmtf, NODE_PATH_TRAFFIC_REDUCTION_COUNTERS);
    }

    /**
     * For example, LimitPath(TRL_PACKET_LIMIT_WIFI) gives the limits root followed by
     * "/packet_limit_wifi", and CounterPath gives the counters root with the same name.
     */
    private static String Path(TTrafficReductionLimits trfcLmtf, String trfcLmtfConfigPathString)
    {
        String valueName = TypeToValueName(trfcLmtf);
        return new StringBuilder(trfcLmtfConfigPathString).append("/").append(valueName).toString();
    }

    /**
     * A plain prefix test, so any path beginning with the limits root string matches.
     */
    public static boolean IsLimitPath(String path)
    {
        return path.startsWith(NODE_PATH_TRAFFIC_REDUCTION_LIMITS);
    }

    /**
     * Keeps the text after the last slash: "a/b/packet_limit_cell" gives "packet_limit_cell". A
     * path with no slash is returned whole, and a trailing slash gives an empty string.
     */
    private static String ConfigNameFromPath(String path)
    {
        String name = WfStringUtils.NullString();
        int ii = path.lastIndexOf('/');
        if (ii >= 0)
        {
            name = path.substring(ii + 1);
        }
        else
        {
            name = path;
        }
        return name;
    }

    public static boolean IsIntervalPath(String path)
    {
        return path.startsWith(NODE_PATH_TRAFFIC_REDUCTION_INTERVALS);
    }

    /**
     * Only the last path segment is matched, not the prefix; an unknown name returns
     * TRL_NUMBER_OF_VALUES as a not-found value.
     */
    public static TTrafficReductionLimits StringToLimitType(String path)
    {
        String name = ConfigNameFromPath(path);
        TTrafficReductionLimits type = TTrafficReductionLimits.TRL_NUMBER_OF_VALUES;
        Integer typeInt = mNameStringToType.get(name);
        if (typeInt != null)
        {
            try
            {
                // A failed conversion is only logged, and the not-found value is returned.
                type = TTrafficReductionLimits.FromIntToEnum(typeInt);
            }
            catch (Exception e)
            {
                WfLog.Debug(module, new StringBuilder("bad Integer: ").append(e.getMessage()));
            }
        }
        return type;
    }

    /**
     * Unlike the limit lookup, an unknown name throws WfException rather than returning a
     * sentinel.
     */
    public static TTrafficReductionIntervals StringToIntervalType(String path) throws WfException
    {
        String name = ConfigNameFromPath(path);
        TTrafficReductionIntervals type = null;
        if (name.equals(VAL_NAME_BW_INTERVAL_CELL))
        {
            type = TTrafficReductionIntervals.TRI_BW_INTERVAL_CELL;
        }
        else if (name.equals(VAL_NAME_BW_INTERVAL_WIFI))
        {
            type = TTrafficReductionIntervals.TRI_BW_INTERVAL_WIFI;
        }
        else if (name.equals(VAL_NAME_BW_INTERVAL_AP))
        {
            type = TTrafficReductionIntervals.TRI_BW_INTERVAL_AP;
        }
        else if (name.equals(VAL_NAME_SRVR_INTERVAL_MAX_LOCATION))
        {
            type = TTrafficReductionIntervals.TRI_SRVR_INTERVAL_MAX_LOCATION;
        }
        else if (name.equals(VAL_NAME_SRVR_INTERVAL_MAX_TIME_CELL))
        {
            type = TTrafficReductionIntervals.TRI_SRVR_INTERVAL_MAX_TIME_CELL;
        }
        else if (name.equals(VAL_NAME_SRVR_INTERVAL_MAX_TIME_WIFI))
        {
            type = TTrafficReductionIntervals.TRI_SRVR_INTERVAL_MAX_TIME_WIFI;
        }
        else if (name.equals(VAL_NAME_SRVR_INTERVAL_MIN_TIME))
        {
            type = TTrafficReductionIntervals.TRI_SRVR_INTERVAL_MIN_TIME;
        }
        else
        {
            throw new WfException("No interval type for config path " + path);
        }
        return type;
    }
}
