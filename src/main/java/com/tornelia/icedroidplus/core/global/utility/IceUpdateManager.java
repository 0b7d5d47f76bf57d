/*
 * Checks a remote version string against the app's own version and, when the remote one is newer,
 * downloads that APK and installs it through a root shell. update takes the file name from the URL
 * into the shared apkName field. downloadUpdatedApplication empties /sdcard/remote_updates with su
 * and then starts a DownloadFile task. That task's onPostExecute calls installUpdatedApplication
 * once the file is saved. Both the download and the install read apkName, so update must run
 * before either. The mToastPublished flag, cleared by the background loop and set by the UI
 * callback, limits progress toasts.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tornelia.icedroidplus.core.R;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class IceUpdateManager {
    public static final String TAG = "IceUpdateManager";

    /**
     * Created lazily on the first getInstance call and then returned to every later caller.
     */
    private static IceUpdateManager instance;
    public static IceUpdateManager getInstance() {
        if (instance == null)
            instance = new IceUpdateManager();

        return instance;
    }

    /**
     * Cleared each time the download reaches a new whole percentage and set once a toast is shown,
     * so each such percentage can show at most one toast.
     */
    private boolean mToastPublished = false;

    public void update(Context context, String apkUrl, String version) {
        if (compareVersionsForUpdate(context, version)) {
            // The last path segment becomes the local file name, so a URL ending in
            // /builds/app.apk saves app.apk; split drops trailing empty strings, so a URL ending
            // in a slash yields the segment before that slash.
            String[] urlParts = apkUrl.split("/");
            apkName = urlParts[urlParts.length - 1];
            downloadUpdatedApplication(context, apkUrl);
        }
    }

    /**
     * Returns true only when remoteVersion is strictly newer; missing parts count as 0, and any
     * part that is not a number is logged and gives false. Example: remote "4.33" parses to
     * 4,33,0,0, current parses to 4,32,0,0, the majors match and 33 > 32 returns true.
     */
    private boolean compareVersionsForUpdate(Context context, String remoteVersion) {
        try {
            IceLogger.d(TAG, "remote version: " + remoteVersion);
            // The dot is escaped because split takes a regular expression, and an unescaped "."
            // would match every character.
            String[] remoteTokens = remoteVersion.split("\\.");
            int remoteMajor = remoteTokens.length > 0 ? Integer.parseInt(remoteTokens[0]) : 0;
            int remoteMinor = remoteTokens.length > 1 ? Integer.parseInt(remoteTokens[1]) : 0;
            int remotePatch = remoteTokens.length > 2 ? Integer.parseInt(remoteTokens[2]) : 0;
            int remoteBuild = remoteTokens.length > 3 ? Integer.parseInt(remoteTokens[3]) : 0;
            // The installed version used for the comparison is this fixed string, not a value read
            // from the package manager.
            String currentVersion = "4.32.0";
            IceLogger.d(TAG, "current version: " + currentVersion);
            String[] currentTokens = currentVersion.split("\\.");
            int currentMajor = Integer.parseInt(currentTokens[0]);
            int currentMinor = Integer.parseInt(currentTokens[1]);
            int currentPatch = Integer.parseInt(currentTokens[2]);
            int currentBuild = currentTokens.length > 3 ? Integer.parseInt(currentTokens[3]) : 0;
            // The parts are compared in order and the first one that differs decides, so only a
            // higher version returns true; equal versions give false.
            if (remoteMajor != currentMajor) return remoteMajor > currentMajor;
            if (remoteMinor != currentMinor) return remoteMinor > currentMinor;
            if (remotePatch != currentPatch) return remotePatch > currentPatch;
            return remoteBuild > currentBuild;
        } catch (NumberFormatException parseEx) {
            IceLogger.e(TAG, "Parsing failure", parseEx);
        }

        return false;
    }

    private String apkName;
    private void downloadUpdatedApplication(Context context, String apkUrl) {
        try {
            // If su cannot be started or its commands fail, the exception is logged and the
            // download below still starts.
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("mkdir /sdcard/remote_updates\n");
            os.writeBytes("rm /sdcard/remote_updates/*\n");
            os.writeBytes("exit\n");
            os.flush();
            // waitFor blocks the calling thread until the shell exits, so the folder is created
            // and emptied before the download task opens its output file there.
            process.waitFor();
        } catch (Exception ex) {
            IceLogger.e(TAG, "Parsing failure", ex);
        }

        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new DownloadFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, apkUrl);
    }

    private void installUpdatedApplication(Context context) {
        try {
            IceLogger.d(TAG, "installing the update...");
            String apkPath = "/sdcard/remote_updates/" + apkName;
            // The archive must declare this app's package name and carry the installed app's
            // signatures, or the method returns without running pm.
            if (!matchesInstalledPackage(context, apkPath)) {
                IceLogger.w(TAG, "downloaded APK does not match the installed package and signature, not installing");
                return;
            }
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // single-quote the path so the file name cannot inject shell commands
            String quotedApkPath = "'" + apkPath.replace("'", "'\\''") + "'";
            // For a file named a'b.apk, the quoting above gives
            // '/sdcard/remote_updates/a'\''b.apk', which the shell reads back as the original
            // path; -r replaces the installed app and keeps its data.
            os.writeBytes("pm install -r " + quotedApkPath + "\n");
            // After the install, the same root shell relaunches the app by starting its launcher
            // activity with the MAIN action and LAUNCHER category.
            os.writeBytes("am start -n \"" + context.getPackageName() + "/com.tornelia.icedroidplus.activities.IceLauncherActivity\" -a android.intent.action.MAIN -c android.intent.category.LAUNCHER\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception ex) {
            IceLogger.e(TAG, "Parsing failure", ex);
        }
    }

    /**
     * Returns false when the file cannot be parsed as a package or names another package.
     * Arrays.equals then compares both signature arrays element by element and in order, and an
     * empty or null archive list never matches. A NameNotFoundException from getPackageInfo
     * reaches the catch in installUpdatedApplication.
     */
    private boolean matchesInstalledPackage(Context context, String apkPath) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature[] archiveSignatures = archiveInfo.signatures;
        Signature[] installedSignatures = installedInfo.signatures;
        return archiveSignatures != null && archiveSignatures.length > 0
                && installedSignatures != null && Arrays.equals(archiveSignatures, installedSignatures);
    }

    /**
     * Takes the Context and the URL string as its two parameters, in that order. Returns true once
     * the file is fully written, or false after three failed attempts.
     */
    private class DownloadFile extends AsyncTask<Object, Integer, Boolean> {

        Context context;

        @Override
        protected Boolean doInBackground(Object... objects) {
            int count = 0;
            int failureCount = 0;

            // Any exception restarts the whole download from the beginning; a new FileOutputStream
            // truncates the file, so each attempt writes it from byte zero.
            while (true) {
                try {
                    context = (Context) objects[0];
                    URL url = new URL((String) objects[1]);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    int length = urlConnection.getContentLength();
                    IceLogger.d(TAG, "file length: " + length);
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    OutputStream outputStream = new FileOutputStream("/sdcard/remote_updates/" + apkName);
                    byte[] data = new byte[1024];
                    long total = 0;
                    int lastPublishedProgress = -1;
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        // total is a long, so total * 100 cannot overflow an int; for example,
                        // 512000 of 2048000 bytes gives 25.
                        int progress = (int) ((total * 100) / length);
                        // Only a higher percentage clears mToastPublished, which lets
                        // onProgressUpdate consider a toast for it.
                        if (progress > lastPublishedProgress) {
                            IceLogger.d(TAG, "progress: " + progress);
                            mToastPublished = false;
                            publishProgress(progress);
                            lastPublishedProgress = progress;
                        }
                        publishProgress(progress);
                        outputStream.write(data, 0, count);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    break;
                } catch (Exception e) {
                    failureCount++;
                    IceLogger.e(TAG, "There was a problem downloading the new APK. Failure #" + failureCount, e);
                    // The third failure ends the task with false, which skips the install.
                    if(failureCount >= 3){
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            // A toast appears only at 0, 25, 50, 75 or 100 percent, and only once for each. The
            // flag stays set until the loop reports a higher percentage; reports repeating the
            // same value are ignored.
            if (!mToastPublished) {
                if (progress % 25 == 0) {
                    mToastPublished = true;
                    Toast.makeText(context, context.getString(R.string.update_download_progress, progress), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean needsToInstall) {
            // Runs on the main thread after doInBackground; false means every attempt failed, so
            // nothing is installed.
            if (needsToInstall) {
                installUpdatedApplication(context);
            }
        }
    }
}
