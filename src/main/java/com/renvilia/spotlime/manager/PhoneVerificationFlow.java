/*
 * Records which phone number a verification flow was started for by storing that number under
 * IS_PHONE_VERIFIED_FLOW_STARTED in the private Apps_setting preferences. startPhoneVerifiedFlow
 * writes the number, isFlowStartedFor compares a given number with it, and clearPhoneVerifiedFlow
 * removes the key so later checks return false.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PhoneVerificationFlow {

    public static boolean isFlowStartedFor(final String masterPhone, Context context){
        boolean flowStarted = false;

        SharedPreferences preferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
        if(preferences.contains("IS_PHONE_VERIFIED_FLOW_STARTED")){
            String flowStartedFor = preferences.getString("IS_PHONE_VERIFIED_FLOW_STARTED", null);
            // A null stored value or a null argument gives false. Matching is exact string
            // equality, so the same number written in another format does not count as started.
            if(flowStartedFor != null && masterPhone != null && masterPhone.equals(flowStartedFor)){
                flowStarted= true;
            }
        }

        return flowStarted;
    }

    public static void clearPhoneVerifiedFlow(Context context){
        SharedPreferences preferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("IS_PHONE_VERIFIED_FLOW_STARTED");
        editor.commit();
    }

    public static void startPhoneVerifiedFlow(final String masterPhone, Context context){
        SharedPreferences preferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("IS_PHONE_VERIFIED_FLOW_STARTED", masterPhone);
        editor.commit();
    }

}
