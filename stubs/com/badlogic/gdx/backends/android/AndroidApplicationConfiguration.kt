/*
 * Stand-in for libGDX's AndroidApplicationConfiguration (gdx-backend-android, which cannot start
 * here): the two settings that the wallpaper sets. The stand-in host has no sensors to switch.
 */
package com.badlogic.gdx.backends.android

class AndroidApplicationConfiguration {
    var useAccelerometer = true
    var useCompass = true
}
