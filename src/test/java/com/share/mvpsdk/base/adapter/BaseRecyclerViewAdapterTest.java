/*
 * Robolectric tests of BaseRecyclerViewAdapter through a String subclass whose holder records each
 * bind as "position:item". The first test checks that addAll replaces the rows rather than
 * appending, copes with the adapter's own list and with a caller's list changed later, clears on
 * null, and sends one onChanged per call. The second checks that binding hands the holder the item
 * found at that position in the current data.
 */
package com.share.mvpsdk.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerViewAdapterTest {

    private static class Adapter extends BaseRecyclerViewAdapter<String> {
        /**
         * One "position:item" entry per bind, shared by every holder this adapter creates.
         */
        final List<String> bound = new ArrayList<>();

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder's view uses the application context because the second test calls
            // onCreateViewHolder with a null parent.
            return new BaseRecyclerViewHolder<String>(new View(RuntimeEnvironment.getApplication())) {
                @Override
                public void onBindViewHolder(String item, int adapterPosition) {
                    bound.add(adapterPosition + ":" + item);
                }
            };
        }
    }

    @Test
    public void addAllReplacesTheRowsAndRefreshes() {
        Adapter adapter = new Adapter();
        // A one-element array so the anonymous observer can increment the count.
        final int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        assertEquals(0, adapter.getItemCount());

        adapter.addAll(Arrays.asList("a", "b"));
        adapter.addAll(Arrays.asList("c", "d", "e"));
        assertEquals(Arrays.asList("c", "d", "e"), adapter.getData());

        // a caller passing the adapter's own list again, or its own list after changing it
        List<String> mine = new ArrayList<>(Arrays.asList("x", "y"));
        adapter.addAll(mine);
        // Passing the adapter's own list back must keep the rows, not empty them.
        adapter.addAll(adapter.getData());
        assertEquals(Arrays.asList("x", "y"), adapter.getData());
        // The caller's list is changed after being handed in; the next addAll with it must give
        // exactly the remaining row.
        mine.remove("x");
        adapter.addAll(mine);
        assertEquals(Arrays.asList("y"), adapter.getData());

        adapter.addAll(null);
        assertEquals(0, adapter.getItemCount());
        // Six addAll calls, each counted once by onChanged.
        assertEquals(6, changes[0]);
    }

    @Test
    public void bindingHandsTheRowItemToTheHolder() {
        Adapter adapter = new Adapter();
        adapter.addAll(Arrays.asList("a", "b"));
        // Inserting through getData makes the rows "new", "a", "b", so position 2 binds "b".
        adapter.getData().add(0, "new");
        adapter.onBindViewHolder(adapter.onCreateViewHolder(null, 0), 2);
        // After row 0 ("new") is removed, position 0 binds "a".
        adapter.remove(0);
        adapter.onBindViewHolder(adapter.onCreateViewHolder(null, 0), 0);
        assertEquals(Arrays.asList("2:b", "0:a"), adapter.bound);
    }
}
