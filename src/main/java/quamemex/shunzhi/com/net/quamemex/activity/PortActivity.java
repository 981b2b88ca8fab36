/*
 * Shows three bundled drawable images in a banner pager and opens a web page for whichever image
 * is tapped. initView turns each drawable into an android.resource Uri, adds them to urlList in a
 * fixed order and hands the list to BannerViewPager. The banner's click listener maps position 0,
 * 1 or 2 to a page whose query string is filled from the Contants singleton. The back image
 * returns through onBackPressed.
 */
package quamemex.shunzhi.com.net.quamemex.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.share.mvpsdk.base.activity.BaseCompatActivity;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;
import quamemex.shunzhi.com.net.quamemex.view.grally.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

public class PortActivity extends BaseCompatActivity {

    ImageView iv_back;
    BannerViewPager viewPager;

    /**
     * Starts this screen from any Context with no extras, because every page parameter is read
     * later from Contants.
     */
    public static void getInstance(Context context){
        Intent intent=new Intent(context,PortActivity.class);
        context.startActivity(intent);
    }

    /**
     * Holds the image URIs in display order, and the banner position reported on click indexes
     * this order, so position 0 is port1.
     */
    List<Uri> urlList = new ArrayList<> ();
    @Override
    protected void initView(Bundle savedInstanceState) {
        iv_back= findViewById (R.id.iv_back);
        viewPager=findViewById (R.id.viewPager);
        iv_back.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                onBackPressed ();
            }
        });
        Resources r = mContext.getResources();
        Uri uri1 =
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + r.getResourcePackageName(R.drawable.port1)
                        + "/" + r.getResourceTypeName(R.drawable.port1) + "/" + r.getResourceEntryName(R.drawable.port1));

        Uri uri2 =
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + r.getResourcePackageName(R.drawable.port2)
                        + "/" + r.getResourceTypeName(R.drawable.port2) + "/" + r.getResourceEntryName(R.drawable.port2));

        Uri uri3 =
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + r.getResourcePackageName(R.drawable.port3)
                        + "/" + r.getResourceTypeName(R.drawable.port3) + "/" + r.getResourceEntryName(R.drawable.port3));


        // The add order fixes the page order that the click handler below depends on; reordering
        // these lines changes which page each image opens.
        urlList.add(uri1);
        urlList.add(uri2);
        urlList.add(uri3);
        // The settings chain is closed with finishConfig before the click listener is attached,
        // and the numeric arguments go straight to BannerViewPager.
        viewPager.initBanner(urlList, true)
                .addPageMargin(10, 50)
                .addPoint(6)
                .addPointBottom(7)
                .finishConfig().addBannerListener(new BannerViewPager.OnClickBannerListener() {
            @Override
            public void onBannerClick(int position) {
                // Positions other than 0, 1 and 2 do nothing. Position 0 puts the account, school,
                // task and manager ids into its query string.
                if(position==0){
                    WebActivity.getInstance(PortActivity.this, String.format("http://campus.example/Web/Skin/Six/yzz/2/winning.html?accout=%s&shchoolid=%s&taskid=%s&mid=%s",
                            Contants.getInstance().getcheckAccount(),
                            Contants.getInstance().getSchoolId(),
                            Contants.getInstance().getTaskId(),
                            Contants.getInstance().getManagerId()));
                }else if(position==1){
                    // Positions 1 and 2 open the same report page and differ only in the task id:
                    // position 1 uses getTaskId, while position 2 uses getRoomTaskId.
                    WebActivity.getInstance(PortActivity.this, String.format("http://campus.example//Web/Skin/Six//yzz/1/ReportM.html?schoolId=%s&taskId=%s&managerId=%s&from=android&auth=true",
                            Contants.getInstance().getSchoolId(),
                            Contants.getInstance().getTaskId(),
                            Contants.getInstance().getManagerId()));
                }else if(position==2){
                    WebActivity.getInstance(PortActivity.this, String.format("http://campus.example//Web/Skin/Six//yzz/1/ReportM.html?schoolId=%s&taskId=%s&managerId=%s&from=android&auth=true",
                            Contants.getInstance().getSchoolId(),
                            Contants.getInstance().getRoomTaskId(),
                            Contants.getInstance().getManagerId()));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_port;
    }
}
