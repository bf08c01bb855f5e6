/*
 * Detects home-button presses by listening for the system broadcast sent when system dialogs close
 * and reading its "reason" extra. The reasons homekey and voiceinteraction call onHomePressed,
 * recentapps calls onHomeLongPressed, and any other reason is ignored. A listener must be set
 * first, because that step also creates the receiver; startWatch then registers it on the given
 * Context and stopWatch unregisters it. With no listener set, both watch calls do nothing.
 */
package com.welledor.navbaranimations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeDetector
{
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;
    private Context mContext;
    private IntentFilter mFilter;


    public HomeDetector(Context context)
    {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }


    public void setOnHomePressedListener(OnHomePressedListener listener)
    {
        mListener = listener;
        // The receiver exists only from this point on, so startWatch and stopWatch stay no-ops
        // until a listener is set.
        mReceiver = new InnerReceiver();
    }


    public void startWatch()
    {
        if (mReceiver != null)
        {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }


    public void stopWatch()
    {
        if (mReceiver != null)
        {
            // Call only after startWatch has registered this receiver, because
            // Context.unregisterReceiver throws for a receiver that is not registered.
            mContext.unregisterReceiver(mReceiver);
        }
    }


    class InnerReceiver extends BroadcastReceiver
    {
        final String reasonExtra = "reason";
        final String globalActionsReason = "globalactions";
        final String voiceInteractionReason = "voiceinteraction";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";
        final String assistReason = "assist";


        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.e("hg", "onReceive:" + action);
            // The filter admits only this action, so the check just guards against other
            // deliveries.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(reasonExtra);
                if (reason != null)
                {
                    Log.e("hg", "action:" + action + ",reason:" + reason);
                    if (mListener != null)
                    {
                        // homekey and voiceinteraction both count as a short home press; the
                        // assist reason is matched and then ignored.
                        if (reason.equals(homeKeyReason)
                                || reason.equals(voiceInteractionReason))
                        {
                            mListener.onHomePressed();
                        }
                        else if (reason.equals(assistReason))
                        {
                        }
                        else if (reason.equals(recentAppsReason))
                        {
                            // The recent-apps reason is reported as a long press of home.
                            mListener.onHomeLongPressed();
                        }
                    }
                }
            }
        }
    }
}
