/*
 * Checks a remote text resource for a version newer than the running one. check reads the HTTP
 * response line by line, takes the value of each "version=" line, compares it with compare, and
 * records the check time in preferences. asyncCheck runs the same check on a new thread and
 * reports the result or the exception through the callback. compare parses both strings into
 * major, minor, release type and build number and orders them field by field.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.Platform;
import com.ralretia.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class VersionCheck {

	public static void asyncCheck(final URL url, final String version, final VersionUpdateCallback cb) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean res = check(url, version);
					// The callback may be null, in which case the result or error is discarded;
					// when present it runs on the NewVersionCheck thread.
					if(cb != null) cb.handleUpdate(res);
				} catch (Exception e){
					if(cb != null) cb.handleError(e);
				}
			}
		}, "NewVersionCheck");
		t.start();
	}

	public static boolean check(URL url, String version) throws IOException {
		boolean showUpdate = false;
		URLConnection conn = null;
		BufferedReader in = null;
		try {
			conn = url.openConnection();
			conn.connect();
			// The cast requires an HTTP or HTTPS URL; any other connection type throws
			// ClassCastException.
			if (((HttpURLConnection)conn).getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = in.readLine()) != null) {
					if (line.startsWith("version")) {
						StringTokenizer tokenizer = new StringTokenizer(line, "=");
						// "version=2.1b3" splits into "version" and "2.1b3". A line such as
						// "versionX=3" fails this equality test and is ignored.
						if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals("version")) {
							if (tokenizer.hasMoreTokens()) {
								String newVersion = tokenizer.nextToken();
								// Each matching line overwrites the result, so the last version
								// line decides.
								showUpdate =  compare(newVersion, version) > 0;
							}
						}
					}
				}
			}
			else {
				Log.logDebug("Server answered: " + ((HttpURLConnection)conn).getResponseCode() + ", " + ((HttpURLConnection)conn).getResponseMessage());
			}
			((HttpURLConnection)conn).disconnect();
			// Recorded whenever no IOException escapes, including for non-200 answers.
			TTAppPreferences.getInstance().setLastUpdateCheck(Platform.getTime());
			return showUpdate;
		} catch (IOException e) {
			throw e;
		} finally {
			if (in != null) {in.close();}
		}
	}

	/**
	 * Version string parsed as major, minor, release type letter and build number.
	 */
	private static class Version {

		int fMajor = 1;
		int fMinor = 0;
		int fBuildnb = 0;
		/**
		 * Defaults apply to missing parts: "3" parses as 3.0 release build 0.
		 */
		int fType = RELEASE;

		/**
		 * Indexed by type minus one, so ALPHA through RELEASE print as a, b, r and ".".
		 */
		private static final String[] fRelease = {"a", "b", "r", "."};
		static final int ALPHA = 1;
		static final int BETA = 2;
		static final int FC = 3;
		static final int RELEASE = 4;

		Version(String v) {
			parse(v);
		}

		private void parse(String version) {
			// Delimiters are returned as tokens, so the separator after the minor number becomes
			// the type. "2.1b3" gives "2", ".", "1", "b", "3", which is major 2, minor 1, BETA,
			// build 3.
			StringTokenizer t = new StringTokenizer(version, ".-_ abr", true);
			try {
				if (t.hasMoreTokens()) {
					fMajor = Integer.parseInt(t.nextToken());
				}
				if (t.hasMoreTokens()) {
					t.nextToken();
				}
				if (t.hasMoreTokens()) {
					fMinor = Integer.parseInt(t.nextToken());
				}
				if (t.hasMoreTokens()){
					String type = t.nextToken();
					// "-", "_" or " " match no branch and leave fType at RELEASE, so "2.1-5" is
					// release build 5.
					if (type.equals(".")){
						fType = Version.RELEASE;
					}
					if (type.equals("r")){
						fType = Version.FC;
					}
					if (type.equals("a")){
						fType = Version.ALPHA;
					}
					if (type.equals("b")){
						fType = Version.BETA;
					}
				}
				if (t.hasMoreTokens()) {
					fBuildnb = Integer.parseInt(t.nextToken());
				}
			}
			catch (Exception e) {
			}
		}

		@Override
		public String toString(){
			return Integer.toString(fMajor) + "." + Integer.toString(fMinor) + fRelease[fType - 1] +  Integer.toString(fBuildnb);
		}
	}

	public static int compare(String v1, String v2) {
		Version newVersion = new Version(v1);
		Version oldVersion = new Version(v2);

		Log.logDebug("comparing " + newVersion + " to " + oldVersion);

		if (newVersion.fMajor > oldVersion.fMajor){
			return 1;
		}
		if (oldVersion.fMajor > newVersion.fMajor){
			return -1;
		}
		if (newVersion.fMinor > oldVersion.fMinor){
			return 1;
		}
		if (oldVersion.fMinor > newVersion.fMinor){
			return -1;
		}
		// Types order as alpha < beta < r < release, so "2.1r1" against "2.1b9" returns 1.
		if (newVersion.fType > oldVersion.fType){
			return 1;
		}
		if (oldVersion.fType > newVersion.fType){
			return -1;
		}

		// When major, minor and type are equal, the build difference decides: 2.1b5 against 2.1b3
		// gives 2, and 0 means equal.
		return newVersion.fBuildnb - oldVersion.fBuildnb;
	}

	public interface VersionUpdateCallback {
		void handleUpdate(boolean updateAvailable);
		void handleError(Throwable error);
	}

}
