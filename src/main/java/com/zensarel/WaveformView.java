/*
 * A SurfaceView whose only behaviour is clear(), which fills the whole surface with black.
 */
package com.zensarel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The open channel's voice waveform and sound visualizer surface; clear() blanks it when a
 * speaker starts or stops.
 */
public class WaveformView extends SurfaceView {

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas returns null while the surface is not ready, and clear then does nothing.
        if (canvas == null) return;
        canvas.drawColor(Color.BLACK);
        getHolder().unlockCanvasAndPost(canvas);
    }
}
