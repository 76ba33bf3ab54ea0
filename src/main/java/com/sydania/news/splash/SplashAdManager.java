package com.sydania.news.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.api.client.ApiClients;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Advertising.LaunchSponsorship;
import com.sydania.news.model.config.Advertising.LaunchSponsorship.LaunchImage;
import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.sydania.news.ui.PrefUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Manager to handles all splash(App launch) ad related tasks
 */
public class SplashAdManager {

  /**
   * Only the first getInstance call decides the Advertising config; later calls get this instance
   * back with their argument ignored.
   */
  private static SplashAdManager sharedInstance;

  private Advertising               advertising;
  private DisplayState              displayState;
  private long                      lastPresentedAt;

  private SplashAdManager(Advertising advertising) {

    displayState = DisplayState.UNKNOWN;
    this.advertising = advertising;
  }

  /**
   * Checks whether the sponsorship ad is due to be presented again.
   * If so, it records the presentation time and refreshes the cached asset from the server
   * in the background using the already cached Etag. Otherwise the display state is reset.
   *
   * @return - whether sponsorship ad image asset is due to be shown or not
   */
  private boolean showSponsorshipIfReady() {
    if (isPresentationDue()) {
      // This refetch runs after the cached asset has already been chosen for display, so a changed
      // asset shows only on a later launch.
      downloadSponsorshipAsset(pickAssetUrlForDensity(advertising.launchSponsorship.image.sources));
      recordPresentationTime();
      return true;
    } else {
      resetDisplayState();
      return false;
    }
  }

  private void downloadSponsorshipAsset(String url) {
    if (!TextUtils.isEmpty(url)) {
      // An empty ETag on the first download is sent as-is; the server is expected to answer with
      // the full asset.
      final String eTag = PrefUtils.getPref("sponsorship_ad_asset_e_tag", "");
      FranklyApiInterface apiInterface = ApiClients.getClient("dynamic").create(FranklyApiInterface.class);
      apiInterface.getAsset(eTag, url)
          .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
              if (response.isSuccessful()) {
                InputStream is = null;
                try {
                  is = response.body().byteStream();
                  if (is != null) {
                    saveAssetToFile(is);
                    // The ETag is saved only after the body has been written, so the next request can
                    // get a 304 for the file on disk.
                    PrefUtils.setPref("sponsorship_ad_asset_e_tag", response.headers().get("etag"));
                  } else {
                    Log.e("SplashAdManager", "Sponsorship ad asset input stream is empty");
                  }
                } catch (IOException e) {
                  Log.e("SplashAdManager", "Error in getting sponsorship ad asset");
                  App.getContext().deleteFile("downloaded_sponsorship_asset.png");
                  PrefUtils.setPref("sponsorship_ad_asset_e_tag", "");
                } finally {
                  if (is != null) {
                    try {
                      is.close();
                    } catch (IOException e) {
                      Log.e("SplashAdManager", "Error in closing input stream");
                    }
                  }
                }
              } else {
                int statusCode = response.code();
                // A 304 means the cached file still matches the server, so the file and the stored
                // ETag stay as they are.
                if (statusCode == 304) {
                  Log.i("SplashAdManager", "Sponsorship ad asset has not been changed from last download");
                } else {
                  Log.i("SplashAdManager", "Unexpected response code in requesting sponsorship ad asset, response code: " + statusCode);
                }
              }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
              Log.e("SplashAdManager", "Failure response in downloading sponsorship ad asset");
            }
          });
    }
  }

  private String pickAssetUrlForDensity(List<LaunchImage.ImageSource> sources) {
    String assetUrl = "";
    float density = App.getContext().getResources().getDisplayMetrics().density;
    int scaleToLoad;
    // Density buckets: up to 1.5 picks positionTop, above 1.5 up to 2.0 picks positionMiddle, and
    // above 2.0 picks positionBottom. For example, density 2.625 picks positionBottom.
    if (density <= 1.5f) {
      scaleToLoad = LaunchImage.positionTop;
    } else if (density <= 2.f) {
      scaleToLoad = LaunchImage.positionMiddle;
    } else {
      scaleToLoad = LaunchImage.positionBottom;
    }
    // The first source whose scale matches wins. If none matches, an empty URL is returned and
    // downloadSponsorshipAsset skips the request.
    for (LaunchImage.ImageSource source : sources) {
      if (source.scale == scaleToLoad) {
        assetUrl = source.url;
        break;
      }
    }
    return assetUrl;
  }

  /**
   * Zeroing lastPresentedAt here leaves the persisted presentation time alone; isPresentationDue
   * reads only the stored preference.
   */
  private void resetDisplayState() {
    lastPresentedAt = 0;
    displayState = DisplayState.UNKNOWN;
  }

  private void saveAssetToFile(InputStream is) throws IOException {
    // MODE_PRIVATE truncates the file; a failed write is rethrown, so the caller deletes the
    // partial file that hasCachedAsset would otherwise report as present.
    OutputStream os = App.getContext().openFileOutput("downloaded_sponsorship_asset.png", Context.MODE_PRIVATE);
    try {
      byte[] data = new byte[4096];
      int count;
      while ((count = is.read(data)) != -1) {
        os.write(data, 0, count);
      }
      os.flush();
    } catch (Exception e) {
      Log.e("SplashAdManager", "Error in writing sponsorship ad asset file", e);
      throw e;
    } finally {
      try {
        os.close();
      } catch (IOException e) {
        Log.e("SplashAdManager", "Error in closing output stream", e);
      }
    }
  }

  /**
   * Records the current time as the last presentation time of this sponsorship asset.
   */
  private void recordPresentationTime() {
    lastPresentedAt = System.currentTimeMillis();
    // Persisting the time makes the min/max spacing hold across process restarts.
    PrefUtils.setPref("sponsorship_ad_presentation_time", lastPresentedAt);
  }

  /**
   * Synchronized so that concurrent first calls cannot create two instances.
   */
  public static synchronized SplashAdManager getInstance(Advertising advertising) {
    if (sharedInstance == null) {
      sharedInstance = new SplashAdManager(advertising);
    }
    return sharedInstance;
  }

  /**
   * Check if current time difference from last presentation time of image asset is acceptable to be
   * shown again.
   *
   * @return - whether it is time to show sponsorship ad image asset
   */
  private boolean isPresentationDue() {
    LaunchSponsorship launchSponsorship = advertising.launchSponsorship;
    if (launchSponsorship != null) {
      long prevPresentationTime = PrefUtils.getPref("sponsorship_ad_presentation_time", 0L);
      long now = System.currentTimeMillis();
      // With nothing stored, prevPresentationTime is 0, so the difference is the full epoch time
      // and normally passes the max threshold.
      long timeDiffFromLastSeen = now - prevPresentationTime;
      // Once maxTimeBetweenPresentation has passed, the ad is always due. Between min and max it
      // is shown by chance, and below min it is never shown.
      if (timeDiffFromLastSeen >= launchSponsorship.maxTimeBetweenPresentation) {
        return true;
      } else if (timeDiffFromLastSeen >= launchSponsorship.minTimeBetweenPresentation) {
        Random random = new Random();
        int rand = random.nextInt(100);
        // nextInt(100) returns 0..99, so showProbability 30 passes 30 of 100 draws, and 0 none.
        return rand < launchSponsorship.showProbability;
      }
    }
    return false;
  }

  private boolean hasCachedAsset() {
    return App.getContext().getFileStreamPath("downloaded_sponsorship_asset.png").exists();
  }

  /**
   * Displays sponsorship ad image if available and presenting condition fulfilled
   *
   * @return {@link DisplayState} defining what to do next
   */
  public DisplayState displaySplashAd(Activity activity, boolean isColdLaunch) {
    // The state is reset on every call so that a result from an earlier launch cannot leak into
    // this one.
    displayState = DisplayState.UNKNOWN;
    LaunchSponsorship launchSponsorshipConf = advertising.launchSponsorship;
    if (launchSponsorshipConf != null) {
      boolean hasCachedAsset = hasCachedAsset();
      boolean hasMatchingTrigger;
      if (isColdLaunch) {
        hasMatchingTrigger = launchSponsorshipConf.triggerEvents.contains(LaunchSponsorship.coldLaunchTrigger);
      } else {
        hasMatchingTrigger = launchSponsorshipConf.triggerEvents.contains(LaunchSponsorship.foregroundTrigger);
      }
      // Without a cached file the ad can't show this time; the download only prepares the asset
      // for a later launch.
      if (hasCachedAsset && hasMatchingTrigger) {
        displayState = DisplayState.SPONSORSHIP;
        // The state is already SPONSORSHIP before this call. When the ad is not due,
        // showSponsorshipIfReady resets it to UNKNOWN, which is the value returned.
        showSponsorshipIfReady();
      } else if (!hasCachedAsset) {
        downloadSponsorshipAsset(pickAssetUrlForDensity(launchSponsorshipConf.image.sources));
      }
    }
    return displayState;
  }

  public boolean isSplashAdDone(boolean isColdLaunch) {
    boolean isDone = true;
    if (displayState == DisplayState.SPONSORSHIP) {
      // The show duration is measured from recordPresentationTime, which was set when
      // displaySplashAd decided to show the ad.
      isDone = (System.currentTimeMillis() - lastPresentedAt) > advertising.launchSponsorship.showDuration;
    }
    // Resetting once done means later polls return true straight away without consulting the
    // config.
    if (isDone) {
      resetDisplayState();
    }
    return isDone;
  }

  /**
   * Reads already downloaded sponsorship ad asset from file, so that it can be presented on screen.
   */
  public Bitmap readSponsorshipAdAsset() {
    // If asset file does not exists then no need to carry out and further operations
    if (!App.getContext().getFileStreamPath("downloaded_sponsorship_asset.png").exists()) {
      return null;
    }
    InputStream inputStream = null;
    Bitmap bitmap = null;
    try {
      inputStream = App.getContext().openFileInput("downloaded_sponsorship_asset.png");
      bitmap = BitmapFactory.decodeStream(inputStream);
    } catch (IOException e) {
      Log.e("SplashAdManager", "Error reading sponsorship ad asset file", e);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          Log.e("SplashAdManager", "Error closing inputStream of sponsorship ad asset file", e);
        }
      }
    }
    return bitmap;
  }

  public enum DisplayState {
    UNKNOWN,
    SPONSORSHIP;
  }
}
