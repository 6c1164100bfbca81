package fensaro.wxManager.util;

public class Constants {

	/** The sales server: a setting, pointing at the stand-in of stubs/ on this machine by default. */
	public static String SERVER_PATH = "http://localhost:8080/";

	public static final String Getticketsaletrend = "Getticketsaletrend";
}
