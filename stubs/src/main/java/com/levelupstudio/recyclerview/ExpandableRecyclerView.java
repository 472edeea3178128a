// Stand-in for ExpandableRecyclerView (not served; obfuscated names kept): only the members this app calls.
package com.levelupstudio.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.TreeSet;

/**
 * A RecyclerView over an ExpandableAdapter: each group is one row, followed by its children's
 * rows while it is expanded. a(int) expands a group and b(int) collapses it.
 */
public class ExpandableRecyclerView extends RecyclerView {
    private ExpandableAdapter adapter;

    public ExpandableRecyclerView(Context context) {
        super(context);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandableAdapter(ExpandableAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    /** Whether a tap may change the groups now: not while the rows are still moving. */
    public boolean a() {
        return getItemAnimator() == null || !getItemAnimator().isRunning();
    }

    /** Expands the group. */
    public void a(int group) {
        if (adapter != null)
            adapter.setExpanded(group, true);
    }

    /** Collapses the group. */
    public void b(int group) {
        if (adapter != null)
            adapter.setExpanded(group, false);
    }

    /** A row's holder. */
    public abstract static class c_2 extends RecyclerView.ViewHolder {
        public c_2(View itemView) {
            super(itemView);
        }
    }

    /** Groups and their children, laid out as the rows of the list. */
    public abstract static class ExpandableAdapter extends RecyclerView.Adapter<c_2> {
        private final TreeSet<Integer> expanded = new TreeSet<>();

        /** group count */
        public abstract int a();

        /** child count of the group */
        public abstract int a(int group);

        /** view type of a child row */
        protected abstract int a(int group, int child);

        /** creates the holder for a view type */
        protected abstract c_2 a(ViewGroup parent, int viewType);

        /** binds a group row */
        protected abstract void a(c_2 holder, int group);

        /** binds a child row */
        protected abstract void a(c_2 holder, int group, int child);

        /** view type of a group row */
        protected abstract int b(int group);

        /** id of the group */
        public abstract long c(int group);

        /** Collapses every group. */
        public void b() {
            expanded.clear();
            notifyDataSetChanged();
        }

        void setExpanded(int group, boolean open) {
            boolean changed = open ? group >= 0 && group < a() && expanded.add(group) : expanded.remove(group);
            if (changed)
                notifyDataSetChanged();
        }

        /** The group and child (-1 for the group's own row) at a row position. */
        private int[] locate(int position) {
            int groups = a();
            for (int g = 0; g < groups; g++) {
                if (position == 0)
                    return new int[]{g, -1};
                position--;
                int children = expanded.contains(g) ? a(g) : 0;
                if (position < children)
                    return new int[]{g, position};
                position -= children;
            }
            throw new IndexOutOfBoundsException("no row " + position);
        }

        @Override
        public int getItemCount() {
            int groups = a();
            int count = groups;
            for (int g : expanded)
                if (g < groups)
                    count += a(g);
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int[] at = locate(position);
            return at[1] < 0 ? b(at[0]) : a(at[0], at[1]);
        }

        @Override
        public c_2 onCreateViewHolder(ViewGroup parent, int viewType) {
            return a(parent, viewType);
        }

        @Override
        public void onBindViewHolder(c_2 holder, int position) {
            int[] at = locate(position);
            if (at[1] < 0)
                a(holder, at[0]);
            else
                a(holder, at[0], at[1]);
        }
    }
}
