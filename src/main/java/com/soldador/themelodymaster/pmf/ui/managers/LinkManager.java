/*
 * Holds only string constants, with no method that picks among them. For each of several apps it
 * stores a store-page link under the GOOGLE_, SAMSUNG_ and AMAZON_ prefixes, and two apps also
 * have a HUAWEI_ entry. Each prefix group adds a link to all apps by the same seller. STORE holds
 * the same text as GOOGLE, one of the four store names declared near the end, each matching a
 * prefix. The last two constants are a privacy policy page and a subscription management page.
 */
package com.soldador.themelodymaster.pmf.ui.managers;

public class LinkManager {

  /**
   * A compile-time constant, so Java inlines its value into other classes that read it; changing
   * it needs those classes to be rebuilt as well.
   */
  public static final String STORE = "GOOGLE";

  //The links to the store are different between GOOGLE, SAMSUNG AND AMAZON.

  //Google URLs
  public static final String GOOGLE_PIANO_MELODY_PRO = "https://market.android.com/details?id=com.soldador.themelodymaster.pmp";
  /**
   * Each entry opens a web details page, with the app's package name passed as the id query
   * parameter.
   */
  public static final String GOOGLE_PIANO_MELODY_FREE = "https://market.android.com/details?id=com.soldador.themelodymaster.pmf";
  public static final String GOOGLE_PIANO_EAR_TRAINING_PRO = "http://market.android.com/details?id=com.soldador.themelodymaster.petp";
  public static final String GOOGLE_PIANO_EAR_TRAINING_FREE = "http://market.android.com/details?id=com.soldador.themelodymaster.phl";
  public static final String GOOGLE_GUITAR_RIFF_PRO = "http://market.android.com/details?id=com.soldador.learntomaster.grp";
  public static final String GOOGLE_GUITAR_RIFF_FREE = "http://market.android.com/details?id=com.soldador.learntomaster.grf";
  public static final String GOOGLE_GUITAR_SCALES_AND_JAM_PRO = "http://market.android.com/details?id=com.soldador.learntomaster.gsajp";
  public static final String GOOGLE_GUITAR_SCALES_AND_JAM_FREE  = "http://market.android.com/details?id=com.soldador.learntomaster.gsajf";
  public static final String GOOGLE_PIANO_SCALES_AND_JAM = "http://market.android.com/details?id=com.soldador.themelodymaster.psajp";
  public static final String GOOGLE_PIANO_SCALES_AND_JAM_FREE = "http://market.android.com/details?id=com.soldador.themelodymaster.psajf";
  public static final String GOOGLE_LEARN_ENGLISH_BY_VIDEO = "http://market.android.com/details?id=com.soldador.languagebyvideo.lebv";
  public static final String GOOGLE_LEARN_SPANISH_BY_VIDEO = "http://market.android.com/details?id=com.soldador.languagebyvideo.lsbv";
  public static final String GOOGLE_LEARN_ENGLISH_BY_VIDEO_TRIAL = "http://market.android.com/details?id=com.soldador.languagebyvideo.lebvt";
  public static final String GOOGLE_LEARN_SPANISH_BY_VIDEO_TRIAL = "http://market.android.com/details?id=com.soldador.languagebyvideo.lsbvt";
  /**
   * Unlike the app entries, this is a store search for a publisher name rather than a details page
   * for one package.
   */
  public static final String GOOGLE_ALL_APPS_BY_DEVELOPER = "http://play.google.com/store/search?q=pub:Example Apps";


  //Samsung URLs
  public static final String SAMSUNG_PIANO_MELODY_PRO = "samsungapps://ProductDetail/com.soldador.themelodymaster.pmp";
  /**
   * These use a custom samsungapps scheme with a ProductDetail path and the package name. They
   * open the store app directly rather than a web page, so they resolve only on devices where some
   * app handles that scheme.
   */
  public static final String SAMSUNG_PIANO_MELODY_FREE = "samsungapps://ProductDetail/com.soldador.themelodymaster.pmf";
  public static final String SAMSUNG_PIANO_EAR_TRAINING_PRO = "samsungapps://ProductDetail/com.soldador.themelodymaster.petp";
  public static final String SAMSUNG_PIANO_EAR_TRAINING_FREE = "samsungapps://ProductDetail/com.soldador.themelodymaster.phl";
  public static final String SAMSUNG_GUITAR_RIFF_PRO = "samsungapps://ProductDetail/com.soldador.learntomaster.grp";
  public static final String SAMSUNG_GUITAR_RIFF_FREE = "samsungapps://ProductDetail/com.soldador.learntomaster.grf";
  public static final String SAMSUNG_GUITAR_SCALES_AND_JAM_PRO = "samsungapps://ProductDetail/com.soldador.learntomaster.gsajp";
  public static final String SAMSUNG_GUITAR_SCALES_AND_JAM_FREE  = "samsungapps://ProductDetail/com.soldador.learntomaster.gsajf";
  public static final String SAMSUNG_PIANO_SCALES_AND_JAM = "samsungapps://ProductDetail/com.soldador.themelodymaster.psajp";
  public static final String SAMSUNG_PIANO_SCALES_AND_JAM_FREE = "samsungapps://ProductDetail/com.soldador.themelodymaster.psajf";
  public static final String SAMSUNG_LEARN_ENGLISH_BY_VIDEO = "samsungapps://ProductDetail/com.soldador.languagebyvideo.lebv";
  public static final String SAMSUNG_LEARN_SPANISH_BY_VIDEO = "samsungapps://ProductDetail/com.soldador.languagebyvideo.lsbv";
  public static final String SAMSUNG_LEARN_ENGLISH_BY_VIDEO_TRIAL = "samsungapps://ProductDetail/com.soldador.languagebyvideo.lebvt";
  public static final String SAMSUNG_LEARN_SPANISH_BY_VIDEO_TRIAL = "samsungapps://ProductDetail/com.soldador.languagebyvideo.lsbvt";
  /**
   * Uses a SellerDetail path instead of ProductDetail, leading to a seller page rather than one
   * app.
   */
  public static final String SAMSUNG_ALL_APPS_BY_DEVELOPER = "samsungapps://SellerDetail/SELLER_ID_PLACEHOLDER";


  //Amazon URLs
  public static final String AMAZON_PIANO_MELODY_PRO = "https://www.amazon.com/gp/mas/dl/android?p=com.soldador.themelodymaster.pmp";
  /**
   * Web links whose p query parameter carries the package name.
   */
  public static final String AMAZON_PIANO_MELODY_FREE = "https://www.amazon.com/gp/mas/dl/android?p=com.soldador.themelodymaster.pmf";
  public static final String AMAZON_PIANO_EAR_TRAINING_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.themelodymaster.petp";
  public static final String AMAZON_PIANO_EAR_TRAINING_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.themelodymaster.phl";
  public static final String AMAZON_GUITAR_RIFF_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.learntomaster.grp";
  public static final String AMAZON_GUITAR_RIFF_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.learntomaster.grf";
  public static final String AMAZON_GUITAR_SCALES_AND_JAM_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.learntomaster.gsajp";
  public static final String AMAZON_GUITAR_SCALES_AND_JAM_FREE  = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.learntomaster.gsajf";
  public static final String AMAZON_PIANO_SCALES_AND_JAM = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.themelodymaster.psajp";
  public static final String AMAZON_PIANO_SCALES_AND_JAM_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.themelodymaster.psajf";
  public static final String AMAZON_LEARN_ENGLISH_BY_VIDEO = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.languagebyvideo.lebv";
  public static final String AMAZON_LEARN_SPANISH_BY_VIDEO = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.languagebyvideo.lsbv";
  public static final String AMAZON_LEARN_ENGLISH_BY_VIDEO_TRIAL = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.languagebyvideo.lebvt";
  public static final String AMAZON_LEARN_SPANISH_BY_VIDEO_TRIAL = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.languagebyvideo.lsbvt";
  /**
   * Reuses one app's page address and adds showAll=1 to its query.
   */
  public static final String AMAZON_ALL_APPS_BY_DEVELOPER = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.themelodymaster.pmf&showAll=1";

  /**
   * Both HUAWEI entries hold the same gallery address with no package name in it, so they lead to
   * the same page.
   */
  public static final String HUAWEI_PIANO_MELODY_FREE = "https://huaweimobileservices.com/appgallery/";
  public static final String HUAWEI_PIANO_MELODY_PRO = "https://huaweimobileservices.com/appgallery/";

  /**
   * Store names that match the link prefixes above; STORE holds one of them.
   */
  public static final String GOOGLE = "GOOGLE";
  public static final String SAMSUNG= "SAMSUNG";
  public static final String AMAZON = "AMAZON";
  public static final String HUAWEI = "HUAWEI";

  /**
   * Not tied to a store: one privacy policy page serves every group.
   */
  public static final String PRIVACY_POLICY = "https://apps-maker.example/privacypolicy.html";
  /**
   * Opens the Google Play account subscriptions page; the other stores have no matching constant
   * here.
   */
  public static final String MANAGE_SUBSCRIPTION="https://play.google.com/store/account/subscriptions";

}
