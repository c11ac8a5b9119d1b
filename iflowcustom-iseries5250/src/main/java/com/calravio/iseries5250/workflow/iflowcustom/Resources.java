/*
 * Looks up localized strings by key and caches one ResourceBundle for the last locale used. Every
 * lookup goes through getResources, which builds the bundle name from the configured package plus
 * a fixed base name, or uses this class's own package bundle when that name is missing.
 */
package com.calravio.iseries5250.workflow.iflowcustom;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Resources {
      private static final String CUSTOMIZED_NAME = "iseries5250JarResource";
      private static ResourceBundle resources;
      private static Locale lastLocale;
      private static String resourceBundlePackageName;

      /**
       * Only read when the bundle is next loaded, so set it before the first lookup.
       */
      static void setResourceBundlePackageName( String _resourceBundlePackageName )
       {
            resourceBundlePackageName = _resourceBundlePackageName;
       }


      public static String get( String key )
      {
          return get( Locale.getDefault(), key );
      }


      /**
       * Synchronized because the cached bundle and locale are shared static state; an unknown key
       * returns a marker text instead of throwing.
       */
      static synchronized String get( Locale locale, String key )
      {
          ResourceBundle bundle = getResources( locale );
          String s = null;
          try
          {
              s = bundle.getString( key );
          }
          catch( MissingResourceException e1 )
          {
              s="Missing resource: " + key;
          }
          return s;
      }

      private static ResourceBundle getResources( Locale locale )
      {
          // Loads on first use, and reloads only when the locale differs from the cached one.
          if(resources == null || !locale.equals( lastLocale ))
          {
              lastLocale = locale;
              // Null or empty gives the name localization.iseries5250JarResource.
              if(resourceBundlePackageName == null || resourceBundlePackageName.length() == 0)
                 resourceBundlePackageName = "localization";
              String productResourceFileName = resourceBundlePackageName + "." + CUSTOMIZED_NAME;
              try
              {
                  resources = ResourceBundle.getBundle(productResourceFileName, locale );
              }
              // if not found in product folder fall back to the bundle in this class's package
              catch( MissingResourceException msrex )
              {
            	  String myname = Resources.class.getPackage().getName();
            	  resources = ResourceBundle.getBundle(myname + ".Resource", locale);
              }
          }
          return resources;
      }


}
