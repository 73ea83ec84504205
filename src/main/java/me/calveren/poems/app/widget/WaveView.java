/*
 * A SurfaceView that draws a moving sine wave on a background thread while running, and a flat
 * horizontal line when idle. surfaceCreated marks the surface ready and records its size. It then
 * either starts the animation, when firstShow is set, or draws the flat line. startDrawing spawns
 * the thread only when the surface is ready, and resetDrawing stops the loop and redraws the flat
 * line. surfaceDestroyed stops the loop and waits for the thread to finish. The running flag,
 * phase and canvas are shared between the UI thread and the draw thread.
 */
package me.calveren.poems.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WaveView extends SurfaceView implements SurfaceHolder.Callback {



    private Paint paint = new Paint();
    private SurfaceHolder holder;
    private int height;
    private int width;
    /**
     * Volatile because the draw thread's loop reads it while the UI thread clears it.
     */
    private volatile boolean running = false;
    private Thread drawThread;
    /**
     * Advances by one per drawWave call and wraps to 0 at 1260 in the draw loop. The sine argument
     * completes a cycle roughly every 1257 steps, so the wrap keeps the wave nearly continuous.
     */
    private int phase=0;
    /**
     * Each frame draws the wave this many times, so phase moves 5 steps per frame and the
     * translucent passes overlap.
     */
    private int waveCount = 5;
    private Canvas canvas ;
    private boolean surfaceReady=false;

    private boolean firstShow = false;

    /**
     * Must be set before the surface is created for surfaceCreated to start the animation on its
     * own.
     */
    public void setFirstShow(boolean firstShow){this.firstShow=firstShow;}

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint.setColor(Color.rgb(110, 214, 133));

        paint.setAntiAlias(true);
        holder = getHolder();
        holder.addCallback(this);
    }

    public void startDrawing(){
        // Does nothing until surfaceCreated (or setVisible) has marked the surface ready.
        // Otherwise it starts a new thread and clears firstShow.
        if(surfaceReady) {
            running = true;
            drawThread = new Thread(new RecorderDrawRunnable(), "waveView thread");
            drawThread.start();
            firstShow = false;
        }
    }

    public void resetDrawing(){
        // The loop exits after its current frame; phase restarts at 0 and the flat line is drawn
        // from the calling thread.
        running = false;
        phase = 0;
        drawFlatLine();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceReady=true;
        // Size is captured only here; surfaceChanged ignores later size changes.
        width = getWidth();
        height = getHeight();
        if(firstShow) {
            startDrawing();
        }else{
            drawFlatLine();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        surfaceReady=false;
        // The drawing thread finishes its frame before the surface and the canvas go away.
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(canvas!=null) {
            canvas=null;
        }
    }

    class RecorderDrawRunnable implements Runnable {
        @Override
        public void run() {
            int num=0;
            while (running) {
                // On the first frame and every 25th after it, the shadow is cleared and alpha is
                // set to 30, which makes each wave pass faint.
                if(num%25==0) {
                    paint.clearShadowLayer();
                    paint.setAlpha(30);
                    num = 0;
                }
                num++;
                if(phase==1260){
                    phase=0;
                }
                canvas = holder.lockCanvas();
                // lockCanvas can return null when the surface is unavailable, and that frame is
                // then skipped.
                if (canvas != null) {
                    canvas.drawColor(0xffffffff);
                    for (int i = 0; i < waveCount; i++) {
                        drawWave(0, 0);
                    }
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Draws one pass as a 5 px vertical segment per pixel column, offset by amplitude height/2-30.
     * With height 200 the amplitude is 70 and halfHeight is 100, so at a sine of 1 the segment
     * spans y 172 to 177. If running turns false mid-frame, the offset is fixed and the pass
     * becomes a straight band.
     */
    private void drawWave(float mWeight, float mDensity) {
        phase++;
        int halfHeight = height/2;
        for (int i = 0; i < width; i++) {
            float x = i;
            float res;
            if(running) {
                res = (float) (height/2-30) * (float) Math.sin((phase + i) * 3.14 / 628);
            }else{
                res = (float)(height/2-30);
            }
            canvas.drawLine((int) x, (int)res + halfHeight+2, (int) x + 1, (int)res + halfHeight+7, paint);
        }
    }

    private void drawFlatLine(){
        // Uses its own 3 px paint, so the wave paint's alpha does not apply to the idle line.
        Paint paint1=new Paint();
        paint1.setStrokeWidth(3);
        paint1.setAntiAlias(true);
        paint1.setColor(Color.rgb(110, 214, 133));
        canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(0xffffffff);
            canvas.drawLine(0, height/2, width, height/2, paint1);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Only sets the flag that gates startDrawing; a thread that is already running keeps drawing.
     */
    public void setVisible(boolean isVisible) {
        surfaceReady=isVisible;
    }

}
