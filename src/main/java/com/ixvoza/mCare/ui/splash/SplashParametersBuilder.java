/*
 * Loads the splash configuration from a raw JSON resource once per process and turns its
 * coordinate string into an Android Path. The path is scaled so its width plus stroke matches a
 * share of the screen width. It then serves the step list, the step durations, the stroke width in
 * pixels and the path to the container view and the path generators.
 */
package com.ixvoza.mCare.ui.splash;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.ixvoza.mCare.R;
import androidx.core.graphics.PathParser;
import com.ixvoza.mCare.ui.splash.models.SplashAnimationStep;
import com.ixvoza.mCare.ui.splash.models.SplashConfig;
import com.ixvoza.mCare.utils.json.JsonMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Singleton class that builds the data model for the splash path.
 */
public class SplashParametersBuilder {
    /**
     * Created on the first getBuilder call; later calls return it and ignore the context they
     * pass.
     */
    static SplashParametersBuilder builder;
    private Context context;
    private SplashConfig model;
    private Path path;

    public static SplashParametersBuilder getBuilder(Context context) {
        if (builder == null) {
            builder = new SplashParametersBuilder(context);
        }
        return builder;
    }

    private SplashParametersBuilder(Context context) {
        // Only the application context is kept, so the shared instance holds no Activity.
        this.context = context.getApplicationContext();
        parseConfigFromJson(context);
    }

    private void parseConfigFromJson(Context context) {
        String json = null;
        try (InputStream is = context.getResources().openRawResource(R.raw.splash_animation)) {
            // The buffer is sized from available() and filled by a single read.
            byte[] buffer = new byte[is.available()];
            if(is.read(buffer)==0) throw new Exception("Empty json file");
            json = new String(buffer);
        } catch (Exception e) {}
            // On a read failure, model and path stay null.
            if(json==null) return;
        try {
            model = JsonMapper.getInstance().fromJson(json, SplashConfig.class);
            path = PathParser.createPathFromPathData(model.getCoordinates());
            // Half of the screen width times the logo percentage: a 1080 px width and 0.5 give
            // 270.
            float targetSize = context.getResources().getDisplayMetrics().widthPixels * getModel().getLogoSizeInPercentage() / 2;
            RectF rect = new RectF();
            path.computeBounds(rect, true);
            //calculate the ratio between our goal and the current size
            float ratio = targetSize / (rect.width() + getStrokeWidth());
            // scale the geometry accordingly
            Matrix m = new Matrix();
            m.setSkew(-180000, -180000);
            // Scales about the origin, so the path's offset from 0,0 grows by the same ratio.
            m.setScale(ratio, ratio, 0, 0);
            path.transform(m);
        } catch (IOException e) {
            Log.d("parser", "failed parsing " + e.getLocalizedMessage());
        }
    }

    public int getAnimationNumber() {
        return model.getAnimations().size();
    }

    public SplashAnimationStep getAnimationsPercentage(int index) {
        // An out-of-range index returns a fresh default SplashAnimationStep instead of throwing.
        if (model.getAnimations().size() > index)
            return model.getAnimations().get(index);
        else
            return new SplashAnimationStep();
    }

    public long getAnimationsTime(int index) {
        // Converts seconds to milliseconds: 1.25 gives 1250; an out-of-range index gives 1 ms.
        if (model.getAnimations().size() > index)
            return Math.round(1000 * model.getAnimations().get(index).getDuration());
        else
            return 1;
    }

    public SplashConfig getModel() {
        return model;
    }

    public Path getPath() {
        return path;
    }

    public int getStrokeWidth() {
        // Converts dp to px: 2 dp at density 3 gives 6.
        return Math.round(getModel().getLineSizeInDps() * context.getResources().getDisplayMetrics().density);
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
