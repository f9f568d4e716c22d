// Stand-in for com.google.android.gms.maps.SupportMapFragment (Maps SDK). The real fragment hosts a
// map drawn by the Play services app, which is missing here. This one is a plain Fragment whose
// view shows its GoogleMap plainly: a pale background, each marker as a dot with its title, placed
// around the camera target by the Web Mercator projection at the camera's zoom. getMapAsync hands
// over the GoogleMap on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapView(inflater.getContext(), map);
        return map.view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private static final class MapView extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(Color.rgb(232, 228, 216));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            CameraPosition camera = map.getCameraPosition();
            double worldSize = 256 * Math.pow(2, camera.zoom) * density;
            double[] centre = project(camera.target, worldSize);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            for (Marker marker : map.getMarkers()) {
                double[] point = project(marker.getPosition(), worldSize);
                float x = (float) (getWidth() / 2.0 + point[0] - centre[0]);
                float y = (float) (getHeight() / 2.0 + point[1] - centre[1]);
                paint.setColor(Color.rgb(219, 68, 55));
                canvas.drawCircle(x, y, 6 * density, paint);
                if (marker.getTitle() != null) {
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(marker.getTitle(), x, y - 10 * density, paint);
                }
            }
        }

        private static double[] project(LatLng point, double worldSize) {
            double x = (point.longitude + 180) / 360 * worldSize;
            double sin = Math.sin(Math.toRadians(point.latitude));
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
            return new double[]{x, y};
        }
    }
}
