/*
 * A drawer layout that slides its main content sideways with the drawer instead of letting the
 * drawer cover it. Every constructor registers one drawer listener. On each slide event, that
 * listener shifts the first child horizontally by the drawer's measured width times the slide
 * offset.
 */
package com.share.mvpsdk.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayoutView extends DrawerLayout{

    /**
     * Re-read from child 0 on every slide event, so it always refers to whichever view is first at
     * that moment.
     */
    private FrameLayout contentView;//内容布局

    public DrawerLayoutView(@NonNull Context context) {
        super(context);
        inti(context);
    }

    public DrawerLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inti(context);
    }

    public DrawerLayoutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inti(context);
    }

    /**
     * The listener field is already set here because field initializers run after the super
     * constructor returns and before this body.
     */
    private void inti(Context context) {
        addDrawerListener(drawerListener);
        Log.d("888888","ffdsfsf");
    }

    DrawerListener drawerListener = new DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            // For example, a 300 px drawer at slideOffset 0.5 shifts the content right by 150.
            int drawerViewWidth = drawerView.getMeasuredWidth();
            //内容布局随菜单滑出而右移
            int offsetX = (int) (drawerViewWidth * slideOffset);
            // The first child must be a FrameLayout or the cast throws; at offset 0 the
            // translation returns to 0, putting the content back in place.
            contentView = (FrameLayout) getChildAt(0);
            contentView.setTranslationX(offsetX);
        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };


}
