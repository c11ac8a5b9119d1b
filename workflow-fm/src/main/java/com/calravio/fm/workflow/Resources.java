package com.calravio.fm.workflow;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings({"OverlyComplexClass",
    "UseOfSystemOutOrSystemErr"})
class Resources
{
    /**
     * The fileName part of the properties file name for
     * SSAFM.
     */
    private static final String CUSTOMIZED_NAME = "fmcustomJarResource";

    private static ResourceBundle resources;
    private static Locale lastLocale;
    private static String resourceBundlePackageName;

    /**
     * Pass in the package where the localization directory is located so we can
     * find our resource bundles.
     * 
     * @param _resourceBundlePackageName
     */
    static void setResourceBundlePackageName(String _resourceBundlePackageName)
    {
        resourceBundlePackageName = _resourceBundlePackageName;
    }

    static String get(String key)
    {
        return get(Locale.getDefault(), key);
    }

    // Synchronized because the cached bundle and its locale live in shared static fields.
    static synchronized String get(Locale locale, String key)
    {
        ResourceBundle resources = getResources(locale);

        String ret = null;
        try
        {
            ret = resources.getString(key);
        }
        catch(MissingResourceException e)
        {
            // A missing key yields visible placeholder text instead of an exception, so labels
            // still render.
            ret = "Missing resource: " + key;
        }
        return ret;
    }

    private static ResourceBundle getResources(Locale locale)
    {
        // The bundle is reloaded only when none is cached or the locale changed. A package name
        // set after the first load is not picked up until the locale changes.
        if ((resources == null) || (!locale.equals(lastLocale)))
        {
            lastLocale = locale;
            if ((resourceBundlePackageName == null) || (resourceBundlePackageName.length() == 0))
            {
                // A null or empty package name defaults to "localization", so the first lookup is
                // "localization.fmcustomJarResource".
                resourceBundlePackageName = "localization";
            }

            String productResourceFileName = resourceBundlePackageName + "." +  CUSTOMIZED_NAME;
            try
            {
                resources = ResourceBundle.getBundle(productResourceFileName, locale);

            }
            catch(MissingResourceException msrex)
            {
                /* If the customized bundle is missing, fall back to the
                 * Resource bundle in this class's package. */
                String packageName = Resources.class.getPackage().getName();
                // If this bundle is also missing, the MissingResourceException propagates out of
                // get.
                resources = ResourceBundle.getBundle(packageName + ".Resource",
                    locale);
            }
        }
        return resources;
    }
}
