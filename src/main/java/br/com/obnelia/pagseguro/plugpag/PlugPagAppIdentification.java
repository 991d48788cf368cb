/*
 * Builds and holds an app's identity (name, version and optional wrapper version) as a
 * Serializable value. Both constructors delegate to init, which rejects an empty name or version
 * and cuts each value to a fixed maximum length before storing it. The factory method of reads the
 * name from the package manager's application label and the version from the package info's
 * versionName, and uses defaults where those lookups return nothing.
 */
package br.com.obnelia.pagseguro.plugpag;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import br.com.obnelia.pagseguro.lib.log.SmartLog;
import br.com.obnelia.pagseguro.plugpag.exception.input.PlugPagNullParameterException;

import java.io.Serializable;

/**
 * This class is responsible for define the app identification.
 */
public class PlugPagAppIdentification implements Serializable {

    static {
        // Runs once when the class is initialized, before any constructor or the factory can
        // execute.
        PlugPagLibraryLoader.loadNativeLibraries();
    }

    private String mVersion;
    private String mName;
    private String mWrapperVersion;

    /**
     * These are the maximum stored lengths, and init keeps only the leading characters of longer
     * values, so a 30-character name keeps its first 25.
     */
    private static final int VERSION_LENGTH = 10;
    private static final int NAME_LENGTH = 25;
    private static final int WRAPPER_LENGTH = 10;
    private static final String DEFAULT_NAME = "DEFAULT";
    private static final String DEFAULT_VERSION = "1.0.0";
    private static final String PARAMETER_NAME = "name";
    private static final String PARAMETER_VERSION = "version";

    /**
     * Constructor da classe.
     *
     */
    public PlugPagAppIdentification(String name, String version) {
        mVersion = null;
        mName = null;
        mWrapperVersion = null;
        // Passes a null wrapper version, which init stores unchanged as null.
        this.init(name, version, null);
    }

    /**
     * Constructor da classe.
     *
     *
     */
    public PlugPagAppIdentification(String appName, String appVersion, String wrapperVersion) {
        mVersion = null;
        mName = null;
        mWrapperVersion = null;
        this.init(appName, appVersion, wrapperVersion);
    }

    public String getVersion() {
        return mVersion;
    }

    public String getName() {
        return mName;
    }


    public String getWrapperVersion() {
        return mWrapperVersion;
    }

    private static PackageManager getPackageManager(Context context) {
        return context.getApplicationContext().getPackageManager();
    }

    private static ApplicationInfo getApplicationInfo(Context context) {
        return context.getApplicationInfo();
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager(context).getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            SmartLog.throwable(e);
            SmartLog.log("Error to get package info");
        }
        // A missing package is logged rather than rethrown, so null comes back and of keeps
        // DEFAULT_VERSION.
        return packageInfo;
    }

    public static PlugPagAppIdentification of(Context context) {
        PackageManager packageManager = getPackageManager(context);
        ApplicationInfo applicationInfo = getApplicationInfo(context);
        PackageInfo packageInfo = getPackageInfo(context);

        String appName =  DEFAULT_NAME;
        String appVersion = DEFAULT_VERSION;

        // The label replaces DEFAULT_NAME only when both lookups produced a value.
        if (packageManager != null && applicationInfo != null) {
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        }

        if(packageInfo != null ){
            // A null or empty versionName makes init throw PlugPagNullParameterException for
            // version; DEFAULT_VERSION is used only when packageInfo itself is null.
            appVersion = packageInfo.versionName;
        }

        return new PlugPagAppIdentification(appName, appVersion);
    }


    /**
     * Validates the parameters, truncates them to their maximum lengths and stores them.
     *
     */
    private void init(String appName, String appVersion, String wrapperVersion ) {

        // The name is checked first, so when both values are empty the exception names only the
        // name parameter.
        if (TextUtils.isEmpty(appName)) {
            throw new PlugPagNullParameterException(PARAMETER_NAME);
        } else if (TextUtils.isEmpty(appVersion)) {
            throw new PlugPagNullParameterException(PARAMETER_VERSION);
        }

        appName = appName.length() > NAME_LENGTH ? appName.substring(0, NAME_LENGTH) : appName;
        appVersion = appVersion.length() > VERSION_LENGTH ? appVersion.substring(0, VERSION_LENGTH) : appVersion;
        // A null wrapper version passes through unchanged, and only a non-null one longer than 10
        // characters is cut, so 12 characters become the first 10.
        wrapperVersion = wrapperVersion != null && wrapperVersion.length() > WRAPPER_LENGTH ? wrapperVersion.substring(0, WRAPPER_LENGTH) : wrapperVersion;

        mName = appName;
        mVersion = appVersion;
        mWrapperVersion = wrapperVersion;
    }


}
