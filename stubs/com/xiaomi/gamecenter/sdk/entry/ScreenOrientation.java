// Stand-in for the Xiaomi game-center SDK (not served by any registry).
package com.xiaomi.gamecenter.sdk.entry;

/**
 * The SDK's enum also has horizontal.
 */
public enum ScreenOrientation {
    vertical
}
