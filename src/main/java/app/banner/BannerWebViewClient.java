/*
 * Tracks the banner page's load state for BannerController and forwards link taps to it.
 * onPageStarted hides both the WebView and the fallback image and clears pageError. Either
 * onReceivedError overload may set pageError, and onPageFinished sets the controller's pageLoaded
 * and shows the image or the WebView depending on that flag. Both shouldOverrideUrlLoading
 * overloads pass the URL to handleUrl, whose result decides whether the WebView loads it.
 */
package app.banner;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BannerWebViewClient extends WebViewClient
{
  public final BannerController controller;

  public boolean pageError;

  public BannerWebViewClient(BannerController controller)
  {
    super();
    this.controller = controller;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    super.onPageStarted(view, url, favicon);
    // Cleared for each load so an error from an earlier page does not hide a later, successful
    // one.
    pageError = false;
    controller.webView.setVisibility(View.INVISIBLE);
    controller.bannerImage.setVisibility(View.GONE);
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    controller.pageLoaded = true;
    // onReceivedError sets pageError before this callback runs, so a failed load shows the
    // fallback image and the web view stays hidden.
    if (pageError)
    {
      controller.bannerImage.setVisibility(View.VISIBLE);
    }
    else
    {
      controller.bannerImage.setVisibility(View.GONE);
      controller.webView.setVisibility(View.VISIBLE);
    }
  }

  @TargetApi(Build.VERSION_CODES.N)
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
  {
    // Returning false when there is no URL lets the WebView go on with its own loading.
    if (null == request)
    {
      return false;
    }

    Uri urlUri = request.getUrl();
    if (null == urlUri)
    {
      return false;
    }

    return BannerController.handleUrl(controller, urlUri, controller.pageLoaded);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if (null == url || TextUtils.isEmpty(url))
    {
      return false;
    }

    return BannerController.handleUrl(controller, Uri.parse(url), controller.pageLoaded);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    pageError = true;
  }

  @TargetApi(Build.VERSION_CODES.N)
  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
  {
    // Only main-frame failures count, so a missing image or script inside the page still lets the
    // banner show.
    if (request.isForMainFrame())
    {
      pageError = true;
    }
  }
}
