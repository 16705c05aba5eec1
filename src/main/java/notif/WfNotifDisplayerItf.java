package notif;

/**
 * Shows the portable core's notifications on the device.
 */
public interface WfNotifDisplayerItf
{
}
