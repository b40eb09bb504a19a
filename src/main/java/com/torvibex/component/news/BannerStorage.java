package com.torvibex.component.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.evrivo.device.DeviceIdentifier;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Loads, stores and caches advertising banners.
 *
 * @see AdItem
 */
public final class BannerStorage {
    /**
     * Holds "LAST_ADS", the serialized last ad, so it can be restored after a restart.
     */
    private SharedPreferences prefs;
    /** 
     * the context
     */
    private Context mContext;
    /** 
     * the width of banner
     */
    private int bannerWidth = 300;
    /** 
     * the height of banner
     */
    private int bannerHeight = 900 ;

    /**
     * Static, so every BannerStorage instance shares one current ad; the constructor loads it from
     * preferences only while it is still null.
     */
    private static AdItem lastAd= null;
    /**
     * When set, this same object is reused and changed by every fetch instead of building fresh
     * parameters.
     */
    private AdRequestParams requestParams;

    /** 
     * The object for caching
     */
    private FileCache fileCache;
    private final String localeCode;
    /**
     * The constructor.
     *
     * @param context	the context
     */
    public BannerStorage(final Context context) {
        mContext = context;
        prefs = mContext.getSharedPreferences ("banner_prefs", Context.MODE_PRIVATE);
        if(lastAd == null){
            lastAd = loadLastAd();
        }
        // A restored ad whose end date has already passed is dropped at once, so callers never see
        // an expired ad after startup.
        if(lastAd != null && Calendar.getInstance().getTime().after(lastAd.getEndDate())){
            lastAd = null;
        }
        // Chooses which localized banner source getBanner asks the ad for.
        localeCode = DeviceIdentifier.remoteClient.describe(ConfigKey.LOCALE);
    }

    /**
     * Reads the shared static ad and returns false when none is held.
     */
    public static boolean isAdActive(){
        final boolean result;

        if(lastAd != null){
            Date date = new Date(System.currentTimeMillis());
            result = lastAd.getStartDate().before(date) && lastAd.getEndDate().after(date);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * To create a cache key.
     *
     * @param source    source banner of advertising
     * @return The cache key
     */
    private String cacheKey(final BannerSource source) {
        String cacheKey;

             // The size is part of the key, so after setSize the images cached at the old size are
             // no longer found.
             cacheKey = source.getURL().toString()+"_"+ bannerHeight + "x" + bannerWidth;

        return cacheKey;
    }

    /**
     * Loading of last banner stored in Preferences
     *
     * @return the last advertising, or null
     */
    private AdItem loadLastAd() {

        AdItem loadAd = null;
        // An empty string means nothing was saved. Any deserialization failure is swallowed and
        // also gives null.
        String adSerial = prefs.getString ("LAST_ADS", "");
        if (!adSerial.equals("")){
            try {
                loadAd = (AdItem)ObjectSerializer.deserialize( adSerial);
            } catch (Exception e) {
            }
        }
        return loadAd;
    }

    /**
     * Download the List of banners
     *
     * @return List object <AdItem>
     * @throws URISyntaxException if the URL have a error syntax
     * @throws IOException if the server cannot be reached
     */
    private synchronized List fetchAds()  throws URISyntaxException, IOException {
        List<AdItem> sortAds = new ArrayList<AdItem>();

        AdsApiClient client = AdsApiClient.create();
        AdRequestParams params;

        if (requestParams == null) {
            params = AdsApiClient.buildRequestParams(mContext);
        }
        else{
            params = requestParams;
        }
        // 31536000000 ms is 365 days (365 × 24 × 3600 × 1000), so "from" is set one year ahead.
        params.setFrom(new Date(System.currentTimeMillis() + 31536000000L));

        client.fetchAds(new URI(DeviceIdentifier.remoteClient.describe(ConfigKey.BANNER_SERVER_URL)), params);
        List<AdItem> notSortAds = client.getAds();

        final long currTime;
        final long endTime;

        Calendar calendar = Calendar.getInstance();
        currTime = calendar.getTimeInMillis();
        // add carries into the year, so the window ends a week ahead in the last week of a year too.
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        endTime = calendar.getTimeInMillis();

        for (AdItem ad : notSortAds) {
            boolean isActual;
            // Kept when it starts before the window ends and has not ended before now, including
            // ads already running.
            isActual = ad.getStartDate().getTime() <= endTime && currTime <= ad.getEndDate().getTime() ;
            if (isActual) {
                int pos = Collections.binarySearch(sortAds, ad);
                // A non-negative position means an equal ad is already in the list, so the
                // duplicate is skipped.
                if (pos < 0) {
                    // insert at the position binarySearch reports to keep the list sorted
                    sortAds.add(-pos-1, ad);
                }
            }
        }
        return sortAds;
    }

    /**
     * Loads the banner image, from the cache or from the network
     *
     * @param source the BannerSource to download
     * @return the banner image bytes, empty on failure
     */
    private synchronized byte[] loadBannerBytes(final BannerSource source) {
        byte[] result;
        if(fileCache == null){
            fileCache = new FileCache(mContext,  "banners");
        }
        if(source ==null || source.getURL() == null){
            result = new byte[0];
        } else if(fileCache.hasKey(cacheKey(source))){
            result= fileCache.getBytes(cacheKey(source));
        }else {
            try {

                InputStream is = AdsApiClient.loadBannerImage(source.getURL(), bannerWidth, bannerHeight);
                ByteArrayBuffer byteBuf = new ByteArrayBuffer(100);

                int count;
                byte[] buffer = new byte[8012];
                try {
                    while ((count = is.read(buffer)) != -1) {
                        byteBuf.append(buffer, 0, count);
                    }
                } finally {
                    is.close();
                }
                result = byteBuf.toByteArray();
                // The whole image is held in memory first so the same bytes can be returned and
                // cached.
                fileCache.putStream(cacheKey(source), new ByteArrayInputStream(result));
            } catch (IOException e) {
                e.printStackTrace();
                result = new byte[0];
            }
        }
        return result;
    }

    /**
     * To get a id of last banner
     *
     * @return int
     */
    public static int getId() {
        // -1 means no ad is held.
        return lastAd!= null? lastAd.getId() : -1;
    }


    /**
     * Update the banner, if one exists.
     *
     * @return true if there was a new ad
     */
    public final boolean refreshAds() {
        final AdItem serverAd;
        boolean newAdAvailable = false;


        try {
            List<AdItem> serverAds = fetchAds();

            if (serverAds.size() > 0) {
                serverAd = serverAds.get(0);

                if ((lastAd != null) && (serverAd.getId() == lastAd.getId())) {
                    newAdAvailable = false;
                } else {
                    lastAd =  serverAd;
                    AdItem ad = lastAd;
                    if(ad != null){
                        try {
                            // The ad is persisted so a later BannerStorage, even in a new process,
                            // starts with it.
                            prefs.edit().putString ("LAST_ADS", ObjectSerializer.serialize(ad)).commit();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("$$BannerStorage.saveLastAds", "save ad is null");
                    }
                    newAdAvailable = true;
                }


            }
        }catch (Exception ex) {
            ex.printStackTrace();
            newAdAvailable = false;
        }

        return newAdAvailable;
    }

    /**
     * Get the banner picture
     *
     * @return BannerImage, or null if there is no ad
     */
    public final BannerImage getBanner() {

        // The result is ignored. If refreshing fails, the previously held or restored ad is still
        // shown.
        refreshAds();

        if (lastAd == null) {
            return null;
        }

        final int id = getId();
        URL url = lastAd!= null? lastAd.getUrl(): null;
        byte[] image = null;
        if (lastAd != null) {
            AdsApiClient.create();
            image = loadBannerBytes(lastAd.getBannerSource(localeCode));
        }

        return new BannerImage(id, url, image);
    }



    /**
     * Set to new height and width of banner
     * @param bannerHeight the height of banner
     * @param bannerWidth the width of banner
     */
    public final void setSize(final int bannerHeight, final int bannerWidth) {
        // Zero is accepted, and only negative sizes are rejected.
        if (bannerHeight < 0 || bannerWidth < 0) {
            throw new IllegalArgumentException("Height or width are less then zero");
        }
        this.bannerWidth = bannerWidth;
        this.bannerHeight = bannerHeight;
    }

    /**
     * Set to new request parameters
     *
     * @param requestParams the request parameters.
     */
    public final void setRequestParams(final AdRequestParams requestParams) {
        // Later fetches use this object in place of default request parameters.
        if (requestParams == null ) {
            throw new IllegalArgumentException("Not be null");
        }
        this.requestParams = requestParams;
    }

}
