/*
 * Reacts to engine-info broadcasts from other engine apps on the device and settles which app
 * keeps the UXT, connection-manager and measurer roles. registerReceiver attaches one shared
 * receiver to the application context. onReceive drops broadcasts with no app info, handles
 * self-sent ones apart, and drops those whose product filter excludes this product. Otherwise
 * recalcState records the sender, runs decideUxt, decideConnMan and decideMeasurer in that order,
 * writes their outcome to EnginePrefs, saves the app-info list, and answers the sender with this
 * engine's info when any decision asks for it.
 */
package com.bratenor.engine.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.sdk.common.WeFiPackageInfoUtil;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.Map;

/**
 * Receiver for android BroadcastIntent send by other WeFi applications on this device
 * Intent carries the WeFiEngineAppInfo, engine compares it with WeFiEngineAppInfo it holds and:
 * - decides which instance keeps uxt, measurer and connection manager roles
 * - if there was a change (uxt, connMgr etc) - sends intent with its engine information
 *
 */
public class InitServiceReceiver extends BroadcastReceiver {

    /**
     * One shared instance, so every registration through registerReceiver uses the same receiver
     * object.
     */
    static private InitServiceReceiver sInst = new InitServiceReceiver();
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.MULTIPLE_INSTANCES);

    public static void registerReceiver(Context appCtx) {
        try {
            IntentFilter filter = new IntentFilter(MultipleInstancesHelper.INIT_SERVICE_INTENT_ACTION);
            // A null context skips registration silently, and any exception from registering is
            // logged rather than thrown to the caller.
            if (appCtx != null) {
                Context ctx = appCtx.getApplicationContext();
                // From Android 13 (TIRAMISU) a context-registered receiver must state whether it
                // is exported; it is exported because the broadcasts come from other apps. The
                // permission argument still admits only senders holding INSTANCES_PERMISSION.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) ctx.registerReceiver(sInst, filter, MultipleInstancesHelper.INSTANCES_PERMISSION, null, Context.RECEIVER_EXPORTED); else ctx.registerReceiver(sInst, filter, MultipleInstancesHelper.INSTANCES_PERMISSION, null);
                FlowLogger.i("Registered  InitServiceReceiver");
            }
        } catch (Throwable e) {
            LOG.ex(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // A broadcast without an APP_INFO extra carries nothing to compare, so it ends
            // handling right after the log line.
            WeFiEngineAppInfo intentAppinf = intent.getParcelableExtra(MultipleInstancesHelper.APP_INFO);
            FlowLogger.i(LogSection.MULTIPLE_INSTANCES.stringValue(), ":: got InitServiceReceiver event. AppInf=", intentAppinf);
            if (intentAppinf == null)
                return;

            String currentPackageName = context.getApplicationContext().getPackageName();

            // Initialize some important objects for proceeding
            SingleWeFiApp.init(context.getApplicationContext(), new SingleServiceContext());
            
            
            // Broadcasts sent by this same package never take part in role decisions; they only
            // re-enable local behavior when this app is the single entry in the app-info list.
            if (currentPackageName.equals(intentAppinf.getPackageName())) // intent came from this application
            {
            	Map<String, WeFiEngineAppInfo> infmap = SingleServiceContext
                        .getInstance().getAppInfLst();

            	// The size check needs exactly one entry, and the lookup below also needs that
            	// entry to be this package. Two or more entries, or a null map, lead to the
            	// "ignoring" branch.
            	if (infmap != null && infmap.size() == 1)
            	{
            		// only this application is listed - make sure its behaviour is enabled
            		WeFiEngineAppInfo curinf = infmap.get(currentPackageName);
            		if (curinf != null && !EnginePrefs.getInstance().getWfBehaviorEnabledLocally()) 
            		{
            			LOG.d("InitServiceReceiver:onReceive - got intent from this application - behaviour was disabled, change it to enabled");
            			EnginePrefs.getInstance().setWfBehaviorEnabledLocally(1);
            		}
            	}
            	else
            	{
            		LOG.d("InitServiceReceiver:onReceive - got intent from this application - ignoring");
                }
                return;
            }
            
            // Sender filters that do not name this product end processing before any state
            // changes.
            if (!isFilterRelevant(intentAppinf.getFilter())) {
                LOG.d("InitServiceReceiver:onReceive - filter is not relevant");
                return;
            }

            // Initialize some important objects for proceeding
            SingleWeFiApp.init(context.getApplicationContext(), new SingleServiceContext());

            // Marks the shared info as not available before the role decisions rework the app list
            // and prefs.
            SingleServiceContext.getInstance().setInfoAvailable(false);

            // Defaults to false when the sender did not put the first-run flag.
            boolean newPackageFirstRun =  intent.getBooleanExtra(MultipleInstancesHelper.NEW_PACKAGE_FIRST_RUN,false);

            WeFiEngineAppInfo currInf = MultipleInstancesHelper.getCurrentEngineAppInfo(context);
            recalcState(context, intentAppinf, currInf, newPackageFirstRun);

        } catch (Throwable e) {
            LOG.e("InitServiceReceiver:onReceive - Intent: " + intent, " got exception:", e.getMessage());
            ErrorReportsMngr.errorReport(e);

        }
    }

    /**
     * recalc state of engine & client according to new intent received
     * @param cxt - current context
     * @param intentAppinf - appinf received in the intent
     * @param currInf - current appInf
     * @param newPackageFirstRun - true if the intent's package is on its first run after installation
     */
    private void recalcState(Context cxt, WeFiEngineAppInfo intentAppinf,
              WeFiEngineAppInfo currInf, boolean newPackageFirstRun)
    {
            // Each flag records one decision that needs a reply. When any of them is set, or the
            // sender is on its first run, one reply goes back to the sender.
            boolean shouldSendIntentAgainUxt = false;
            boolean shouldSendIntentAgainConnMan = false;
            boolean shouldSendIntentAgainMeasurer = false;
            boolean intentAppFirstRun = newPackageFirstRun;

            StringBuilder reason = new StringBuilder();

            // The sender is added to the shared list before the decisions, so the UXT and measurer
            // checks over the list already count it.
            SingleServiceContext.getInstance().addAppInfo(intentAppinf);

            // Computed once from the snapshot taken in onReceive. Per decideUxt's doc, 1 means the
            // sender's engine version is newer, and 0 means the versions are equal.
            int compare = WeFiPackageInfoUtil.compareEngineVersions(
                    intentAppinf.getServiceVersion(),
                    currInf.getServiceVersion());

            LOG.d("InitServiceReceiver:onReceive - intentAppinf = ", intentAppinf);
            LOG.d("InitServiceReceiver:onReceive - currAppInf = ", currInf);
            LOG.d("InitServiceReceiver:onReceive - compare=", compare);


            // Each decision rebuilds the current app info, so decideConnMan and decideMeasurer see
            // any prefs that the earlier decisions have just written.
            shouldSendIntentAgainUxt = decideUxt(reason,compare,MultipleInstancesHelper.getCurrentEngineAppInfo(cxt),intentAppinf);
            shouldSendIntentAgainConnMan = decideConnMan(reason, MultipleInstancesHelper.getCurrentEngineAppInfo(cxt), intentAppinf);
            shouldSendIntentAgainMeasurer = decideMeasurer(reason,compare,cxt,MultipleInstancesHelper.getCurrentEngineAppInfo(cxt),intentAppinf);

            if (intentAppFirstRun)
            {
                reason.append("intent app first run");
            }

            LOG.d("intentAppFirstRun:", intentAppFirstRun,
                    ",shouldSendIntentAgainUxt:", shouldSendIntentAgainUxt,
                    ",shouldSendIntentAgainConnMan:", shouldSendIntentAgainConnMan,
                    ",shouldSendIntentAgainMeasurer:",shouldSendIntentAgainMeasurer,
                    ",Reason:", reason);

            // The list, which now includes the sender, is saved before any reply is sent.
            SingleServiceContext.getInstance().saveAppInfLst();

            if (shouldSendIntentAgainUxt || shouldSendIntentAgainConnMan || shouldSendIntentAgainMeasurer
                 || intentAppFirstRun)
            {
                // The reply goes only to the sender's package, not to every engine app.
                MultipleInstancesHelper.sendInitServiceIntent(cxt,
                        reason.toString(),
                        intentAppinf.getPackageName());
            }
    }


    /**
     * decide if it is necessary to send again the intent to reposition our engine as measurer
     * @param reason
     * @param compare - if intentAppInf is newer then current than compare = 1 (use WeFiPackageInfo.compareEngineVersions to calculate)
     * @param intentAppinf - appinf received in the intent
     * @param currInf - appinf of current appl
     * @return true if we should send intent again
     */
  private boolean decideMeasurer(StringBuilder reason, int compare, Context cxt, WeFiEngineAppInfo currInf, WeFiEngineAppInfo intentAppinf)
  {
      boolean shouldSendIntentAgainMeasurer = false;

      // If the list holds no measurer for this server id, this app takes the measurer role and
      // announces it.
      if (!SingleServiceContext.getInstance().checkAppInfoListForMeasurer(currInf.getServerId()))
      {
          EnginePrefs.getInstance().setMeasurer(true);
          shouldSendIntentAgainMeasurer = true;
          LOG.d("check Measurer - need to send intent again with my current version");
          reason.append("Measurer change - no other measurer instance ,");
      }
      else
        //in case both are measurers & both SA are the same - compare engine version&install date & set measurer according to
        // who is the newer
       if (intentAppinf.isMeasurer() && currInf.isMeasurer() && currInf.compServerID(intentAppinf.getServerId()))
       {
          // don't close an instance that is CM
          if (currInf.isConnectionManager())
          {
            LOG.d("check Measurer - current application is connection manager need to send intent again with my current version");
            shouldSendIntentAgainMeasurer = true;
            reason.append("measurer change - app is CM,");
          }
          else if ((intentAppinf.isConnectionManager() && !currInf.isConnectionManager()) || compare == 1 ||
                  (compare == 0 && intentAppinf.getInstallDate() < currInf.getInstallDate())) {
              //the other instance keeps measuring - stop measuring here
              LOG.d("check Measurer - disable measurement for engine version ",currInf.getServiceVersion()," package=", currInf.getPackageName());
              // Only the local flag is cleared here; no reply is sent, because the sender keeps
              // measuring.
              EnginePrefs.getInstance().setMeasurer(false);
          } else {
              shouldSendIntentAgainMeasurer = true;
              LOG.d("check Measurer - need to send intent again with my current version");
              reason.append("measurer change,");
          }
      }

      return shouldSendIntentAgainMeasurer;
  }

    /**
     *
     * @param reason
     * @param currInf - appinf of current appl
     * @param intentAppinf - appinf received in the intent
     * @return true if we should send intent again
     */
    private boolean decideConnMan(StringBuilder reason, WeFiEngineAppInfo currInf, WeFiEngineAppInfo intentAppinf)
    {
        boolean shouldSendIntentAgainConnMan = false;

        // Only a conflict where both apps claim connection manager is resolved; in every other
        // case nothing changes and no reply is sent.
        if (currInf.isConnectionManager() && intentAppinf.isConnectionManager()) {
            LOG.d("check CM");

            //recalculate if our application should be CM or monitoring client and intent
            boolean changeCM = false;
            int currBuildPriority = currInf.getBuildPriority();
            int intentBuildPriority = intentAppinf.getBuildPriority();

            // A lower build priority number on the sender sets changeCM. For example, sender 1
            // against current 2 sets changeCM, so this app stays connection manager and replies.
            // On equal priorities, changeCM is set when this app's install date is earlier.
            if (intentBuildPriority < currBuildPriority) {
                changeCM = true;
            }
            //in case the build priority is the same find out by install date
            else if (intentBuildPriority == currBuildPriority &&
                    currInf.getInstallDate() < intentAppinf.getInstallDate())
                changeCM = true;


            if (changeCM) {
                reason.append("CM mode change, ");
            }
            if (changeCM) {
                // Winning keeps this app connection manager: the next client mode is set to CM,
                // the flag is kept, and a reply announces it.
                SingleServiceContext.getInstance().setNextClientModeInCM();
                EnginePrefs.getInstance().setConnectionManager(true);
                shouldSendIntentAgainConnMan = true;
                LOG.d("check CM - need to send intent again with my current version");
            } else {
                //set monitor mode and uncheck connectionManager
                LOG.d("check CM - change CM to false and mode to monitor for engine version ",currInf.getServiceVersion()," package=",
                        currInf.getPackageName());
                // Losing moves this app to monitor mode and clears its connection-manager flag,
                // with no reply.
                SingleServiceContext.settingChanger().setMonitorMode(ProvisionClientMode.MONITOR_MODE);
                EnginePrefs.getInstance().setConnectionManager(false);
            }
        }

        return shouldSendIntentAgainConnMan;
    }

    /**
     * decide if it i necessary to send again the intent due to UXT change
     * @param reason
     * @param compare - if intentAppInf is newer then current than compare = 1
     * @param currInf - appinf of current appl
     * @param intentAppinf - appinf received in the intent
     * @return true if we should send intent again
     */
    private boolean decideUxt(StringBuilder reason, int compare, WeFiEngineAppInfo currInf, WeFiEngineAppInfo intentAppinf)
    {
        boolean shouldSendIntentAgainUxt = false;
        // Looks in the shared list, which already includes the sender, for another app with UXT
        // on.
        boolean hasAnotherUxtApplication = SingleServiceContext.getInstance().checkAppInfoListForUxt();

        // in case there is no other application with uxt on and uxt is enabled by the server - enable uxt locally
        if (!hasAnotherUxtApplication && EnginePrefs.getInstance().getServerUxtEnabled()) // in case u have uxt switch on
        {
            EnginePrefs.getInstance().setWfUxtEnabledLocally(true);
            shouldSendIntentAgainUxt = true;
            LOG.d("check UXT - need to send intent again with my current version");
            reason.append("uxt change - no other uxt instance ,");
        } else
        if (intentAppinf.isUxtEnable() && currInf.isUxtEnable()) {
            // When both apps have UXT on, this app gives it up if the sender's engine is newer
            // (compare 1), or the versions are equal and the sender was installed earlier. In
            // every other case this app keeps UXT and replies.
            if (compare == 1 || (compare == 0 && intentAppinf.getInstallDate() < currInf.getInstallDate())) {
                LOG.d("check UXT - disable UXT for engine version ",currInf.getServiceVersion()," package=",
                        currInf.getPackageName());
                EnginePrefs.getInstance().setWfUxtEnabledLocally(false);
            } else {
                shouldSendIntentAgainUxt = true;
                LOG.d("check UXT - need to send intent again with my current version");
                reason.append("uxt change,");
            }
        }
        return shouldSendIntentAgainUxt;
    }


    /**
     * Returns true when the filter is null or empty. Otherwise the filter is split on ";" and
     * matched against the product name, ignoring case. Example: filter "Alpha;Beta" with product
     * "beta" gives true; with product "Gamma" it gives false.
     */
    private boolean isFilterRelevant(String filter){

        boolean res = true;

        String productName = WeFiPrefsDefaults.getInstance().engine_getProductName();

        if (filter != null && filter.length() > 0)
        {
            String[]prod = filter.split(";");
            res = false;
            for (String p : prod)
            {
                if (p.equalsIgnoreCase(productName))
                {
                    res = true;
                    break;
                }
            }
        }

        LOG.d("InitServiceReceiver:isFilterRelevant returns ",res,",intentFilter=",filter,",productName=",productName);
        return res;
    }


}
