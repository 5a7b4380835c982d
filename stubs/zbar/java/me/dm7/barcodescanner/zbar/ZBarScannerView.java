// Stand-in for the ZBar barcode scanner library (me.dm7.barcodescanner.zbar). The real scanner
// needs a device: it drives the camera and decodes frames with ZBar native libraries built for
// phones only, neither of which exists on this JVM/Robolectric build.
// This view draws a placeholder preview and reports a code only when scan(String) hands it one.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A camera preview that reports scanned codes to its ResultHandler on the main thread. As with
 * the real view, after one result it reports nothing more until resumeCameraPreview is called.
 */
public class ZBarScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private static final int BACKGROUND = 0xFF1C1C1C;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    private static final int LASER_COLOR = 0xFFFF0000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ResultHandler resultHandler;
    private boolean cameraStarted;
    private boolean previewing;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    public void startCamera() {
        cameraStarted = true;
        previewing = true;
        invalidate();
    }

    public void stopCamera() {
        cameraStarted = false;
        invalidate();
    }

    /** Sets the handler and starts reporting codes again after a result. */
    public void resumeCameraPreview(ResultHandler handler) {
        resultHandler = handler;
        previewing = true;
    }

    /**
     * Stands for the camera seeing a code with these contents: when the camera is started and the
     * preview is reporting, hands the handler a Result (format NONE) at the next turn of the main
     * looper. Otherwise the code is not seen.
     */
    public void scan(String contents) {
        if (!cameraStarted || !previewing || resultHandler == null) {
            return;
        }
        previewing = false;
        final ResultHandler handler = resultHandler;
        final Result result = new Result();
        result.setContents(contents);
        result.setBarcodeFormat(BarcodeFormat.NONE);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(result);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        float density = getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight()) * 0.7f;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(left, top, left + size, top + size, paint);
        if (cameraStarted) {
            paint.setStrokeWidth(2 * density);
            paint.setColor(LASER_COLOR);
            canvas.drawLine(left, top + size / 2, left + size, top + size / 2, paint);
        }
    }
}
