/*
 * Global on/off flags for music and sound effects, both on at start and flipped by the settings
 * toggles.
 */
package com.data;

public class SoundSettings
{
	public static boolean musicOn = true;
	public static boolean effectOn = true;
}
