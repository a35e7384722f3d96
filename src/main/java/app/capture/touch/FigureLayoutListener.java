/*
 * Relays each global layout event from the view tree to CNMLGSTFigureView.relayout, so the figure
 * view held in figureView is laid out again whenever a layout pass completes.
 */
package app.capture.touch;

import android.view.ViewTreeObserver;

import jp.co.fenrovex.oip.android.cms.capture.CNMLGSTFigureView;

public class FigureLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

    public final CNMLGSTFigureView figureView;

    /**
     * [コンストラクタ]
     */
    public FigureLayoutListener(CNMLGSTFigureView figureView) {
        this.figureView = figureView;
    }

    /**
     * レイアウト確定後リサイズコールバック関数
     */
    @Override
    public void onGlobalLayout() {
       CNMLGSTFigureView.relayout(figureView);
    }
}
