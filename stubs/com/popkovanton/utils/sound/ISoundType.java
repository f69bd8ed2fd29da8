package com.popkovanton.utils.sound;

/**
 * Replacement for the utility library com.popkovanton.utils (see HideSystemUI): the type that an
 * app's sound enums implement.
 */
public interface ISoundType {
}
