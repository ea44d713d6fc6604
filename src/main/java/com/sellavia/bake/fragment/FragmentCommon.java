/*
 * Fragment that shows its "text" argument followed by a fixed multi-line string inside a
 * scrollable view. newInstance stores the argument, and onCreateView builds the views in code
 * without a layout file.
 */
package com.sellavia.bake.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentCommon extends Fragment {
    /**
     * The fragment must be created through this method, because onCreateView reads getArguments()
     * without a null check.
     */
    public static FragmentCommon newInstance(String s){
        FragmentCommon f=new FragmentCommon();
        Bundle b=new Bundle();
        b.putString("text",s);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A NestedScrollView takes only one direct child, so the TextView is the only view added
        // to it.
        NestedScrollView s=new NestedScrollView(getActivity());
        TextView t=new TextView(getActivity());
        t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        t.setText(getArguments().getString("text")+"sssssssssssssssssssss\nffffffff\n\n\n\n\n\n" +
                "fffffffffssssssss\nffffffff\n\n\n\n\n\n" +
                "fffffffffssssssss\nffffffff\n\n\n\n\n\n" +
                "fffffffffssssssss\nffffffff\n\n\n\n\n\n" +
                "ffffffffffffffff\n\n\n\n\n" +
                "gggggggggggg\n\n\n");
        s.addView(t);
        return s;
    }
}
