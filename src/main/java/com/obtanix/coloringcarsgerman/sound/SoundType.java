/*
 * Sound identifiers for the ISoundType player; CLICK is the only one.
 */
package com.obtanix.coloringcarsgerman.sound;

import com.popkovanton.utils.sound.ISoundType;

public enum SoundType implements ISoundType {

    CLICK
}
