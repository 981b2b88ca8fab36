/*
 * Shows scenes as cards in a two-column grid and passes the tapped scene to a listener that the
 * owner registers. Each holder sets its card's text from the scene's name. On a card tap it hands
 * that scene to the current SceneOnClickListener, so setSceneOnClickListener must be called before
 * the first tap. When attached, the adapter installs its own GridLayoutManager in place of
 * whatever manager the RecyclerView had.
 */
package quamemex.shunzhi.com.net.quamemex.activity.newAddRecoder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.mvpsdk.base.adapter.BaseRecyclerViewAdapter;
import com.share.mvpsdk.base.adapter.BaseRecyclerViewHolder;

import quamemex.shunzhi.com.net.quamemex.R;
import quamemex.shunzhi.com.net.quamemex.bean.Scene;

public class SceneAdapter extends BaseRecyclerViewAdapter<Scene> {
    /**
     * Used both to build the grid layout manager and to inflate the item_scene rows.
     */
    private Context mContext;

    public SceneAdapter(Context context) {
        this.mContext = context;
    }

    private class MyViewHolder extends BaseRecyclerViewHolder<Scene> {

        private ImageView iv_icon;
        private TextView tv_scene;
        private CardView cardView;
        public MyViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_scene = view.findViewById(R.id.tv_scene);
            cardView = view.findViewById(R.id.cardView);
        }

        @Override
        public void onBindViewHolder(final Scene object, int position) {


            tv_scene.setText(object.sceneName);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the card is tapped, not when it is bound, so
                    // a listener set after binding still gets the tap.
                    sceneOnClickListener.scene(object);
                }
            });

        }
    }

    /**
     * The single receiver of card taps; each call to the setter replaces the previous one.
     */
    private SceneOnClickListener sceneOnClickListener;


    public void  setSceneOnClickListener(SceneOnClickListener sceneOnClickListener){
        this.sceneOnClickListener = sceneOnClickListener;
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Two spans, so scenes fill the grid two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,2);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_scene, parent, false);
        return new MyViewHolder(view);
    }

    public interface SceneOnClickListener{
        void scene(Scene o);
    }
}
