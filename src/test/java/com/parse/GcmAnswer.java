package com.parse;

import android.content.Intent;

/**
 * Test-only: plays the device's push service (GCM, which Robolectric lacks) answering this app's
 * registration with a device token, through the SDK's own handler of that answer.
 */
public final class GcmAnswer {

    public static void register(String deviceToken) {
        GcmRegistrar.getInstance().handleRegistrationIntentAsync(new Intent().putExtra("registration_id", deviceToken));
    }
}
