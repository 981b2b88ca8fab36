/*
 * Full-screen image gallery fed by one comma-separated string of image URLs. It opens at a given
 * index and lets the user save the current image. initView splits the string into listUrls, and
 * initImgs builds a pager with one ImgFragment per URL, then keeps currIndexImg and an "n/total"
 * counter in step with scrolling. The save button uses currIndexImg to find the current page's
 * fragment, takes a bitmap of its image view, and passes it to saveImageToGallery. That method
 * writes a JPEG and asks the media scanner to index it.
 */
package quamemex.shunzhi.com.net.quamemex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.share.mvpsdk.base.activity.BaseCompatActivity;
import com.share.mvpsdk.utils.ToastUtils;
import com.stx.xhb.xbanner.XBanner;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.fragment.ImgFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebImgActivity extends BaseCompatActivity {

    private ViewPager viewpager;

    /**
     * Raw comma-separated URL list as received in the Intent, e.g. "a.jpg,b.jpg".
     */
    private String imgUrls;
    private String[] imgUrlsString = null;
    private List<String> listUrls = null;
    private List<PhotoView> imageViews = new ArrayList<>();
    private MyPagerAdapter myPagerAdapter = null;
    private TextView tvCurrIndex;
    private TextView tvSave;
    /**
     * Zero-based index of the shown page, shared by the counter text and the save button.
     */
    private int currIndexImg = 0;
    private XBanner xbanner;

    private String url;

    /**
     * Packs the url, the image list string and the start position into the Intent extras that
     * initView reads back.
     */
    public static void getInstance(String url,String imgUrls, Context activity, int position) {
        Intent intent = new Intent(activity, WebImgActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("position", position);
        intent.putExtra("imgUrls", imgUrls);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        imgUrls = getIntent().getStringExtra("imgUrls");
        // Falls back to the first image when no position extra was sent.
        currIndexImg = getIntent().getIntExtra("position", 0);

        tvSave = findViewById(R.id.tvSave);
        tvCurrIndex = findViewById(R.id.tvCurrIndex);
        viewpager = findViewById(R.id.viewpager);
        xbanner = findViewById(R.id.xbanner);
        // String.split drops trailing empty pieces, so "a,b," gives two URLs, while an empty
        // string still gives one empty entry.
        imgUrlsString = imgUrls.split(",");
        listUrls = new ArrayList<>();
        for (int i = 0; i < imgUrlsString.length; i++) {
            listUrls.add(imgUrlsString[i]);
        }
        initImgs();
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page's view, from the fragment that the pager adapter tagged for this page.
                ImageView imageView = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + currIndexImg).getView().findViewById(R.id.iv_img);
                // The drawing cache must be on for getDrawingCache to return a bitmap of what the
                // view shows; it is switched off again once the save has run.
                imageView.setDrawingCacheEnabled(true);
                boolean saveFlag = saveImageToGallery(WebImgActivity.this, imageView.getDrawingCache());
                if (saveFlag) {
                    ToastUtils.showToast("保存成功");
                } else {
                    ToastUtils.showToast("保存失败");
                }
                imageView.setDrawingCacheEnabled(false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_img;
    }

    /**
     * 初始化显示的图片
     */
    private void initImgs() {
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(myPagerAdapter);
        // The start page is set after the adapter is attached so that the page exists. The counter
        // is one-based, so start position 2 of 5 shows "3/5".
        viewpager.setCurrentItem(currIndexImg);
        tvCurrIndex.setText((currIndexImg + 1) + "/" + listUrls.size());
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled reports the leftmost visible page, so during a swipe to the next
                // page the index stays on the old page until the scroll settles.
                currIndexImg = i;
                tvCurrIndex.setText((currIndexImg + 1) + "/" + listUrls.size());
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    /**
     * FragmentPagerAdapter tags each fragment as android:switcher, view id and position, which is
     * the tag the save button looks up.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return listUrls.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Each page gets its own ImgFragment built from the URL at the same index.
            return ImgFragment.getInstance(listUrls.get(i));
        }
    }

    /**
     * 保存到本地
     * */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        //获取存储卡的目录
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "shubao";
        // Images go to a folder named shubao at the root of external storage, and mkdir creates
        // only that last folder level.
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Naming by the current time in milliseconds gives each save a new file unless two saves
        // land in the same millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The bitmap is written as JPEG at quality 60, and the method returns compress's own
            // success flag.
            boolean isSuccess= bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);

            fos.flush();
            fos.close();
            //通知系统相册刷新
            Uri uri = Uri.fromFile(file);
            // The scan broadcast lets gallery apps list the new file without waiting for a full
            // media rescan.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
