package com.sellavia.bake.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.R;

/**
 * Base of the main tabs. Subclasses inflate their layout in onCreateView; findViewId() and then
 * init() run once the view exists. A tab has no back arrow, so the bar's tb_back is hidden.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity ctx;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View back = getView().findViewById(R.id.tb_back);
        if (back != null) {
            back.setVisibility(View.GONE);
        }
        findViewId();
        init();
    }

    protected abstract void findViewId();

    protected abstract void init();

    public void setTopTitle(View root, String title) {
        ((TextView) root.findViewById(R.id.tb_ctv)).setText(title);
    }

    public ImageView setTopRightImg(View root, int resId) {
        ImageView iv = (ImageView) root.findViewById(R.id.tb_rightiv);
        iv.setImageResource(resId);
        iv.setVisibility(View.VISIBLE);
        return iv;
    }
}
