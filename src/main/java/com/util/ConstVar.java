/*
 * Process-wide mutable settings with defaults. LoginThread reads serverHost and serverPort when it
 * connects, and Base overwrites serverPort and signInUrl before each test.
 */
package com.util;

public class ConstVar
{
	public static float scaleX;
	public static float scaleY;
	public static int screenWidth;
	public static int screenHeight;
	public static int screenLevel = 2;
	public static boolean exchangeEnabled;
	public static boolean extraEnabled;
	public static int msg_index;
	public static String serverHost = "127.0.0.1";
	public static int serverPort = 9000;
	public static String signInUrl = "http://signin.mahjong-hall.example:81/signin/getlist.php";
}
