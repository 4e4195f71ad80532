package com.parse;

/**
 * Test-only: clears the Parse SDK's static state (current user included) so that the next test's
 * Application.onCreate can initialize Parse again in the same class loader.
 */
public final class ParseTestReset {

    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException ignored) {
            // ParseCommandCache has no context under Robolectric
        }
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
