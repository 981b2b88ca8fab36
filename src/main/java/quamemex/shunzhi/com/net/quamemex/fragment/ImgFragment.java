/*
 * Shows one image from a URL in a zoomable PhotoView, loading it with Picasso in RGB_565, and
 * finishes the hosting activity when the image is tapped. MyAstytask is a background loader that
 * fetches the bitmap with Picasso's blocking get(). On the main thread it stretches portrait
 * images to screen width, or loads landscape and square images the same way onViewCreated does.
 */
package quamemex.shunzhi.com.net.quamemex.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.luck.picture.lib.photoview.PhotoView;
import com.share.mvpsdk.utils.ScreenUtils;
import com.squareup.picasso.Picasso;

import quamemex.shunzhi.com.net.quamemex.R;

import java.io.IOException;

public class ImgFragment extends Fragment {
    private PhotoView iv_img;
    private MyAstytask myAstytask = null;

    /**
     * The URL is kept in the arguments bundle under "url", where onViewCreated and onPostExecute
     * read it back.
     */
    public static ImgFragment getInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ImgFragment imgFragment = new ImgFragment();
        imgFragment.setArguments(bundle);
        return imgFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_img, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_img = view.findViewById(R.id.iv_img);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory
        // but drops transparency.
        Picasso.get()
                .load(getArguments().getString("url"))
                .priority(Picasso.Priority.NORMAL)
                .config(Bitmap.Config.RGB_565)
                .into(iv_img);
        iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    private class MyAstytask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Picasso's get() blocks, so it runs here off the main thread; an IOException is printed
         * and null is returned.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap loadBitmap = null;
            try {
                loadBitmap = Picasso.get().load(strings[0]).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return loadBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap loadBitmap) {
            super.onPostExecute(loadBitmap);
            try {
                // A null bitmap from a failed load makes this call throw, which the catch below
                // swallows, leaving the view as it was. Only strictly portrait images take this
                // branch: 600x800 does, while 800x800 goes to the else branch.
                if (loadBitmap.getHeight() > loadBitmap.getWidth()) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_img.getLayoutParams();
                    // Width is pinned to the screen width and height wraps content, capped at the
                    // screen size by the max bounds below.
                    layoutParams.width = ScreenUtils.getScreenWidth(getContext());
                    layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    iv_img.setLayoutParams(layoutParams);
                    iv_img.setMaxWidth(ScreenUtils.getScreenWidth(getContext()));
                    iv_img.setMaxHeight(ScreenUtils.getScreenHeight(getContext()));
                    // FIT_XY stretches the bitmap to fill the view without keeping its aspect
                    // ratio.
                    iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv_img.setImageBitmap(loadBitmap);
                } else {
                    // Landscape and square images are loaded again by URL with the same settings
                    // as onViewCreated.
                    Picasso.get()
                            .load(getArguments().getString("url"))
                            .priority(Picasso.Priority.NORMAL)
                            .config(Bitmap.Config.RGB_565)
                            .into(iv_img);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only drops the reference; the task is not cancelled here.
        if (myAstytask != null)
            myAstytask = null;
    }
}
