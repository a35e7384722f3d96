/*
 * Confines banner touches to the WebView and cancels vertical drag: the parent may not intercept,
 * and move, up and cancel events are reset to the Y saved at ACTION_DOWN.
 */
package app.banner;

import android.view.MotionEvent;
import android.view.View;

public class BannerTouchListener implements View.OnTouchListener
{
  public float lastTouchY = 0f;

  public BannerTouchListener(BannerController controller)
  {
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // 親ビューでタッチイベントが処理されないようにする
    v.getParent().requestDisallowInterceptTouchEvent(true);

    switch (event.getAction())
    {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_CANCEL:
        // y方向の移動を無視する
        event.setLocation(event.getX(), lastTouchY);
        break;
      case MotionEvent.ACTION_DOWN:
        lastTouchY = event.getY();
        break;
    }

    // Returning false lets the WebView still handle the changed event.
    return false;
  }
}
