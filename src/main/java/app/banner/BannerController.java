/*
 * Loads a printer-specific banner page into a WebView and decides what a tap on it opens.
 * loadBanner stores the printer, clears pageLoaded and builds a query URL from the OS version,
 * model, type category, language and country. BannerWebViewClient then sets pageLoaded when the
 * page finishes and sends each later navigation to handleUrl. handleUrl records the tap, opens web
 * links through a VIEW intent, and opens other schemes through an installed app or a store details
 * URI passed to the listener. shouldShowBanner tells the host whether the banner area should be
 * visible.
 */
package app.banner;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.device.printer.PrinterManager;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.SettingsStore;
import app.print.image.ItemFlags;
import app.printer.model.EventNames;
import print.settings2.IjPrinter;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity.SelectBannerListener;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.PrinterSettings;
import printer.device.DeviceInfo;

public class BannerController
{
  /**
   * Matches android= after ?, & or &&, lazily up to the next &&, so a value not followed by && is
   * not found; for ...&&android=com.x.y&&b=1 group 0 is &&android=com.x.y&&.
   */
  public static final Pattern ANDROID_PARAM_PATTERN = Pattern.compile("(\\?|&&|&)android=(.*?)&&");

  /**
   * handleUrl casts the listener to SelectBannerListener on its launch paths, so those paths need
   * that implementation.
   */
  public interface BannerListener
  {
    void onUrlClicked(Uri uri);
  }

  public Context context;

  public WebView webView;

  public ImageView bannerImage;

  public BannerListener listener;

  /**
   * Printer from the last loadBanner call; shouldShowBanner compares against it and handleUrl keys
   * its display record by its name.
   */
  public DeviceInfo printer;

  public boolean enabled;

  public boolean pageLoaded;

  public BannerController(Context context, WebView webView, ImageView bannerImage, BannerListener listener)
  {
    this.context = context;
    this.webView = webView;
    this.bannerImage = bannerImage;
    this.listener = listener;
    this.enabled = false;

    // Overview mode with a wide viewport scales the banner page to the view's width, and the
    // scrollbars stay hidden.
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setLoadWithOverviewMode(true);
    this.webView.getSettings().setUseWideViewPort(true);
    this.webView.setHorizontalScrollbarOverlay(false);
    this.webView.setVerticalScrollBarEnabled(false);
    this.webView.setHorizontalScrollBarEnabled(false);
    this.webView.setOnTouchListener(new BannerTouchListener(this));
    this.webView.setWebViewClient(new BannerWebViewClient(this));
  }

  public static boolean handleUrl(BannerController controller, Uri urlUri, boolean pageLoaded)
  {
    if (controller == null)
    {
      throw new NullPointerException();
    }

    // Webページの読み込みが終了する前に遷移しようとした場合は、無視する
    if (false == pageLoaded)
    {
      // Returning false lets the WebView load the URL itself, so redirects during the initial load
      // stay inside the banner view.
      return false;
    }

    {
      // BANNERを表示した事を記録する
      SettingsStore settingsStore = SettingsStore.getInstance();
      // Stores value 1 under ShowTopBanner for the printer's display name; this runs before the
      // scheme checks, so every tap after loading is recorded.
      settingsStore.putTypedString(
          "ShowTopBanner",
          SettingsStore.getPrinterDisplayName(controller.printer),
          1);
      settingsStore.initStorage();
    }

    // BANNERのURLを分析用に送信する
    AnalyticsTracker.get().send("BannerURL", urlUri.toString(), 1L);

    // UrlからScheme取得
    String scheme = urlUri.getScheme();
    // A URI without a scheme is consumed with no further action.
    if (null == scheme)
    {
      return true;
    }

    if (!scheme.equals("http") && !scheme.equals("https"))
    {
      // httpでもhttpsでもないスキームの場合
      // デバイスに対応するアプリがあるかチェック
      PackageManager packageManager = controller.context.getPackageManager();
      if (null == packageManager)
      {
        throw new RuntimeException();
      }

      boolean hasPackageActivity = false;

      Intent intent = new Intent(Intent.ACTION_VIEW, urlUri);
      List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      // ACTION_VIEW is tried first and ACTION_SEND only when no activity resolves it; intent keeps
      // whichever was built last, and that is what gets launched.
      if (resolveInfoList.size() > 0)
      {
        hasPackageActivity = true;
      }
      else
      {
        intent = new Intent(Intent.ACTION_SEND, urlUri);
        resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() > 0)
        {
          hasPackageActivity = true;
        }
      }

      // アプリが無い場合
      if (!hasPackageActivity)
      {
        // With no handler, the id from the android parameter goes to the listener as a store
        // details URI; without that parameter nothing opens, and both cases return true.
        try
        {
          // URLクエリから android= のapplicationIdを取得
          String queryUrl = String.valueOf(urlUri);
          Matcher matcher = ANDROID_PARAM_PATTERN.matcher(queryUrl);
          if (!matcher.find())
          {
            throw new IllegalStateException("android parameter is not found.");
          }
          // Continuing the example, stripping the prefix and then the first && leaves com.x.y.
          String applicationId = matcher.group(0).replaceFirst("(\\?|&&|&)android=", "").replaceFirst("&&", "");

          // market://details?id={applicationId}に遷移する
          String browseAppString = "market://details?id=" +
              applicationId;
          controller.listener.onUrlClicked(Uri.parse(browseAppString));
        }
        catch (IllegalStateException exp)
        {
          return true;
        }
        return true;
      }

      try
      {
        // The campaign event fires before the launch, and a failed launch is ignored.
        SelectBannerListener selectBannerListener = (SelectBannerListener) controller.listener;
        selectBannerListener.activity.campaignNotifier.triggerCampaign(EventNames.bannerTap);
        selectBannerListener.activity.launchIntentWithOptions(intent, new ItemFlags(), "LaunchOtherAppFromBanner");
      }
      catch (ActivityNotFoundException exp)
      {
        // 起動できない場合は何もしない
      }
      return true;
    }
    try
    {
      // Web links open outside the app; if no activity takes them, the event still fires and an
      // install dialog is shown instead.
      Intent intent = new Intent(Intent.ACTION_VIEW, urlUri);
      SelectBannerListener selectBannerListener = (SelectBannerListener) controller.listener;
      selectBannerListener.activity.campaignNotifier.triggerCampaign(EventNames.bannerTap);
      selectBannerListener.activity.launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
    }
    catch (ActivityNotFoundException exp)
    {
      SelectBannerListener selectBannerListener = (SelectBannerListener) controller.listener;
      selectBannerListener.activity.campaignNotifier.triggerCampaign(EventNames.bannerTap);
      SelectActivity.showInstallDialog(selectBannerListener.activity);
    }

    return true;
  }

  /**
   * True before the first loadBanner, or when the current printer differs from the loaded one,
   * with two nulls counting as the same; otherwise true only while the fallback image is visible
   * after a failed load.
   */
  public boolean shouldShowBanner()
  {
    if (!enabled)
    {
      // バナー処理が初期化されていない場合はバナー領域を表示する
      return true;
    }

    // 選択中のプリンターが変更された場合は表示する
    boolean changePrinter;
    DeviceInfo currentPrinter = new PrinterManager(context).getCurrentPrinter();
    if ((currentPrinter != null && currentPrinter.equals(printer)) ||
        (currentPrinter == null && printer == null))
    {
      changePrinter = false;
    }
    else
    {
      changePrinter = true;
    }

    if (changePrinter)
    {
      return true;
    }

    // エラー画像が表示されている場合は表示する
    // (Webページの読み込みに失敗した場合)
    return bannerImage != null && bannerImage.getVisibility() == View.VISIBLE;
  }

  /**
   * Sets enabled and printer, which shouldShowBanner reads, and clears pageLoaded so taps are not
   * handled until the new page finishes.
   */
  public void loadBanner(DeviceInfo printer)
  {
    this.printer = printer;
    this.pageLoaded = false;
    this.enabled = true;

    Locale locale;
    try
    {
      // A NullPointerException from getLocale falls back to the default locale.
      locale = getLocale(context);
    }
    catch (NullPointerException ex)
    {
      locale = Locale.getDefault();
    }

    String country = locale.getCountry();
    // A locale with only a language has an empty country, which is sent as Unknown.
    if (country.isEmpty())
    {
      country = "Unknown";
    }

    String url;
    // The type checks run in this order, so the first matching type sets DEV, RES and CAT; only
    // this branch sends a real RES, from getPdrID, and the last branch sends Unknown for all
    // three.
    if (printer instanceof IjCsPrinterExtension)
    {
      IjCsPrinterExtension ijCsPrinter = (IjCsPrinterExtension) printer;
      // The banner.url system property replaces the default base; only spaces in the model name
      // are encoded, so AB 12 becomes AB%2012.
      url = String.format(
          System.getProperty("banner.url", "https://banner.example/rd.cgi")
              + "?FNC=BANNER&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&CAT=%s&LNG=%s&ARA=%s",
          AppConfig.osVersion(),
          ijCsPrinter.getModelName().replace(" ", "%20"),
          ijCsPrinter.getPdrID(),
          "IJP",
          context.getString(R.string.lang_country_name_code),
          country);
    }
    else if (printer instanceof IjPrinter)
    {
      IjPrinter ijPrinter = (IjPrinter) printer;
      url = String.format(
          System.getProperty("banner.url", "https://banner.example/rd.cgi")
              + "?FNC=BANNER&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&CAT=%s&LNG=%s&ARA=%s",
          AppConfig.osVersion(),
          ijPrinter.getModelName().replace(" ", "%20"),
          "Unknown",
          "LFP",
          context.getString(R.string.lang_country_name_code),
          country);
    }
    else if (printer instanceof PrinterSettings)
    {
      PrinterSettings printerSettings = (PrinterSettings) printer;
      url = String.format(
          System.getProperty("banner.url", "https://banner.example/rd.cgi")
              + "?FNC=BANNER&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&CAT=%s&LNG=%s&ARA=%s",
          AppConfig.osVersion(),
          printerSettings.getModelName().replace(" ", "%20"),
          "Unknown",
          "SEL",
          context.getString(R.string.lang_country_name_code),
          country);
    }
    else
    {
      url = String.format(
          System.getProperty("banner.url", "https://banner.example/rd.cgi")
              + "?FNC=BANNER&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&CAT=%s&LNG=%s&ARA=%s",
          AppConfig.osVersion(),
          "Unknown",
          "Unknown",
          "Unknown",
          context.getString(R.string.lang_country_name_code),
          country);
    }

    webView.loadUrl(url);
  }

  /**
   * ロケール情報を取得する.
   *
   * @param context コンテキスト
   * @return ロケール
   */
  @SuppressWarnings("deprecation")
  @SuppressLint("ObsoleteSdkInt")
  private Locale getLocale(Context context)
  {
    Locale locale;
    Configuration config = context.getResources().getConfiguration();

    // API 24 and later read the first locale in the configuration's list; older versions read the
    // single locale field.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    {
      locale = config.getLocales().get(0);
    }
    else
    {
      locale = config.locale;
    }

    return locale;
  }
}
