/*
 * Applies layout animations to a RecyclerView, using a grid controller with column and row delays
 * or a linear controller with a per-item delay, in normal or reversed order. Each method sets the
 * controller, notifies the adapter, then schedules the animation so the next layout plays it.
 */
package com.share.mvpsdk.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.LayoutAnimationController;

public class LayoutAniControllerUtils {

    /**
     * Created on the first getInstance call; the constructor stays public, so other instances can
     * still be made.
     */
    private static LayoutAniControllerUtils instance = null;

    public LayoutAniControllerUtils() {

    }

    //单例模式
    public static LayoutAniControllerUtils getInstance(Context mContext) {
        if (instance == null) {
            synchronized (LayoutAniControllerUtils.class) {
                if (instance == null) {
                    instance = new LayoutAniControllerUtils();
                }
            }
        }
        return instance;
    }

    //初始化GridLayoutManager 模式下的列表动画
    /*    第一个参数是条目的动画，
    第二个参数是反序，简单来说就是动画的执行是倒序的，
    第三个参数：执行动画的RecyclerView*/
    public void setGrideLayoutManagerAni(Animation animation, boolean reverse, RecyclerView mRecyclerView) {
        GridLayoutAnimationController controller = new GridLayoutAnimationController(animation);
        // Delays are fractions of the animation duration: each column starts 0.2 and each row 0.3
        // of it after the previous.
        controller.setColumnDelay(0.2f);
        controller.setRowDelay(0.3f);
        controller.setOrder(reverse ? GridLayoutAnimationController.ORDER_REVERSE : GridLayoutAnimationController.ORDER_NORMAL);
        mRecyclerView.setLayoutAnimation(controller);
        // getAdapter must be non-null here; notifyDataSetChanged causes the relayout that the
        // scheduled animation plays on.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.scheduleLayoutAnimation();
    }

    //初始化LinearLayoutManager 模式下的列表动画
    public void setLinearLayoutManagerAni(Animation animation, boolean reverse, RecyclerView mRecyclerView,
                                          int dynamicNature, int objectCounts) {
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setDelay(0.1f);
        // Uses the grid controller's order constants, which LayoutAnimationController itself
        // defines and the grid class inherits.
        controller.setOrder(reverse ? GridLayoutAnimationController.ORDER_REVERSE : GridLayoutAnimationController.ORDER_NORMAL);

        mRecyclerView.setLayoutAnimation(controller);
        // A dynamicNature of 1 reports one item inserted at position 0, a value of 2 reports
        // objectCounts items removed from position 0, and any other value notifies nothing.
        if (dynamicNature == 1) { //新增
            mRecyclerView.getAdapter().notifyItemInserted(0);
        } else if (dynamicNature == 2) { //删除
            mRecyclerView.getAdapter().notifyItemRangeRemoved(0, objectCounts);
        }
        mRecyclerView.scheduleLayoutAnimation();
    }
}
