package com.bralador.mobile.util;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class RootChecker
{
	private static String TAG = RootChecker.class.getName();
	private static String TEST_KEYS = "test-keys";
	private static String SU_APK = "/system/app/Superuser.apk";
	private static String[] WHICH_SU = {"/system/xbin/which", "su"};

	/**
	 * Check various ways to determine if the phone is rooted
	 * @return true if any of the checks indicates a rooted device
	 */
	public static boolean isDeviceRooted()
	{
		// Checks run in this order and stop at the first hit, so the process is spawned only when
		// both file and property checks fail.
		return checkBuildTags() || checkSuperUserApk() || checkExecSu();
	}

	/**
	 * Check to see if the "TAGS" property of this build contains
	 * the developer keys (test-keys), which is indicative of a rooted phone.
	 * @return true if the build has test-keys
	 */
	public static boolean checkBuildTags()
	{
		String tags = Build.TAGS;
		// Build.TAGS may be null.
		return (tags != null && tags.contains(TEST_KEYS));
	}
	
	/**
	 * Check to see if the Superuser.apk is present on the device
	 * @return true if the Superuser APK is present
	 */
	public static boolean checkSuperUserApk()
	{
		boolean su = false;
		try
		{
			// Only this one fixed path is checked.
			File file = new File(SU_APK);
			su = file.exists();
		}
		catch (Exception e) {} // presume it is not present
		return su;
	}
	
	/**
	 * Check to see if the "which su" command produces any output
	 * indicating it was on the path
	 * @return true if su was found on the path
	 */
	public static boolean checkExecSu()
	{
		// Any output line counts as found; a process that cannot start yields null, which reads as
		// not found.
		List<String> rsp = exec(WHICH_SU);
		return (rsp != null && !rsp.isEmpty());
	}

	
	/**
	 * Returns null only when the process cannot start; otherwise a list that may be empty or
	 * partial if reading fails.
	 */
	private static List<String> exec(String[] args)
	{
		List<String> rsp = null;

		Process proc = null;
		try
		{
			proc = Runtime.getRuntime().exec(args);
		} 
		catch (Exception e)
		{
			return rsp;
		}
		rsp = new ArrayList<String>();
		// Nothing is written to the process input; this writer is only closed in the finally
		// block.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
		BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				rsp.add(line);
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "exec error", e);
		}
		finally
		{
			// close the streams
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				// do nothing
			}
			try
			{
				out.close();
			}
			catch (IOException e)
			{
				// do nothing
			}
		}

		// rsp should not be null at this point.
		Log.d(TAG, "exec response: " + rsp);
		return rsp;
	}
}
