/*
 * Animates a sine wave on a SurfaceView from a background thread, with the wave's opacity
 * following a MediaRecorder's loudness, and shows a flat line when idle. surfaceCreated records
 * the size and marks the surface ready, then either starts the thread (if firstShow was set) or
 * draws the baseline. start2 launches the loop only once the surface is ready. stop clears running
 * so the loop exits, then redraws the baseline. surfaceDestroyed waits for the thread before
 * dropping the canvas. The canvas, phase and paint fields are shared by the drawing thread and the
 * calls made on the view.
 */
package me.calveren.poems.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WaveView extends SurfaceView implements SurfaceHolder.Callback {
    private int width;
    private Paint paint = new Paint();
    /**
     * Volatile so the drawing loop sees stop or surfaceDestroyed clearing it from another thread.
     */
    private volatile boolean running = false;
    private Thread drawThread;
    private SurfaceHolder holder;
    private Canvas canvas;
    private int phase = 0;
    /**
     * drawWave runs this many times per frame, so phase advances 4 per frame.
     */
    private int passes = 4;
    private int height;
    private MediaRecorder recorder;
    private boolean surfaceReady = false;
    private boolean firstShow=false;
    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public WaveView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);

        init();
    }
    public void setFirstShow(boolean use){
        firstShow=use;
    }
    public void setMediaRecorder(MediaRecorder mediaRecorder) {
        recorder = mediaRecorder;
    }

    private void init() {
        paint.setColor(Color.rgb(110, 214, 133));
        paint.setAntiAlias(true);
        holder = this.getHolder();
        holder.addCallback(this);
    }

    /**
     * Does nothing until surfaceCreated or setVisible has set surfaceReady; clearing firstShow
     * keeps a later surfaceCreated from starting the thread again.
     */
    public void start2(){
        if(surfaceReady){
            Log.d("....", "thread start");
            running=true;
            drawThread = new Thread(new WaveThread(), "waveView thread");
            drawThread.start();
            firstShow=false;
        }

    }
    public void stop(){
        running=false;
        phase=0;
        drawBaseline();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(".....", "surface create");
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceReady=true;
        // Size is taken only here, because surfaceChanged ignores later sizes.
        width=this.getWidth();
        height=this.getHeight();
        if(firstShow) {
            Log.d("surfaceView ", "start....");
            start2();
        }else
            drawBaseline();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("surfaceview destory");
        running=false;
        surfaceReady=false;
        // The drawing thread finishes its frame before the surface and the canvas go away.
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(canvas!=null){
            canvas=null;
        }

    }

    class WaveThread implements Runnable {

        @Override
        public void run() {
            int clock = 0;
            while (running) {
                // every 50 frames, set the wave's opacity from the recorder's loudness
                if (clock % 50 == 0) {
                    paint.clearShadowLayer();
                    int max = 0;
                    if (recorder != null) {
                        // 90 is kept if getMaxAmplitude throws, giving alpha 150; with no
                        // recorder, max stays 0 and becomes 60, then 30.
                        max = 90;
                        try {
                            // The cast truncates the log before scaling, so amplitude 10000 gives
                            // 4*10=40, then 100 after the +60.
                            max = (int) Math.log10(recorder.getMaxAmplitude()) * 10;
                        } catch (Exception e) {
                        }
                    }
                    max = max + 60;
                    // Anything up to 90 (amplitude below about 10000) collapses to a faint alpha
                    // of 30.
                    if (max <= 90)
                        max = 30;
                    if (max > 255) {
                        max = 255;
                    }
                    paint.setAlpha(max);
                    clock = 0;
                }
                clock++;
                // 1260 steps times pi/630 is one full period, and 1260 is a multiple of the 4
                // steps per frame, so the equality is reached.
                if (phase == 1260) phase = 0;
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.WHITE);
                    for (int i = 0; i < passes; i++) {
                        drawWave(0, 0);
                    }

                    holder.unlockCanvasAndPost(canvas);
                }
            }
            Log.d("thread", "finished....");
        }
    }

    private void drawWave(float offsetX, float offsetY) {
        phase++;
        for (int x = 0; x < width; x++) {
            // After stop clears running, y is fixed at height/2-30, which flattens the wave; with
            // height 400 the amplitude is 170.
            float y = running ? (float) (height / 2 - 30) * (float) Math.sin((phase + x) * 3.14 / 630) : height / 2 - 30;
            // Each x gets a 5-pixel stroke offset down by height/2, centring the wave vertically.
            canvas.drawLine(x, (int) y + height / 2 + 2, x + 1, (int) y + height / 2 + 7, paint);

        }
    }

    private void drawBaseline() {
        // A local paint at full opacity with stroke width 4 keeps the baseline independent of the
        // alpha set by the drawing loop.
        Paint paint = new Paint();
        paint.setStrokeWidth(4);
        paint.setColor(Color.rgb(110, 214, 133));

        canvas=holder.lockCanvas();
        if(canvas!=null) {
            canvas.drawColor(Color.WHITE);
            canvas.drawLine(0, height / 2, width, height / 2, paint);
            holder.unlockCanvasAndPost(canvas);
        }
    }
  /**
   * Sets only the flag that start2 checks.
   */
  public void setVisible(boolean visible){
      surfaceReady=visible;
  }
}
