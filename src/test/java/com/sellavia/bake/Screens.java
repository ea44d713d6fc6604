package com.sellavia.bake;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** List rows, action sheets and picked photos of the account and order tests. */
final class Screens {
    private Screens() {
    }

    /** Picks an item of the action sheet shown last. */
    static void sheetItem(int position) {
        JobTest.pickListItem(JobTest.latestDialog().getWindow().getDecorView(), position);
    }

    /** The list row showing all the texts, scrolled into view. */
    static View row(RecyclerView rv, String... texts) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            JobTest.idle();
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            boolean all = h != null;
            for (String t : texts) all &= h != null && JobTest.shownWithText(h.itemView, t) != null;
            if (all) return h.itemView;
        }
        throw new AssertionError("no row shows " + Arrays.toString(texts));
    }

    /** The picker's result: real JPEG files of the given sizes (w1, h1, w2, h2...). */
    static Intent picked(int... sizes) {
        ArrayList<ImageItem> items = new ArrayList<>();
        try {
            for (int i = 0; i < sizes.length; i += 2) {
                File f = File.createTempFile("photo", ".jpg");
                f.deleteOnExit();
                ImageIO.write(new BufferedImage(sizes[i], sizes[i + 1], BufferedImage.TYPE_INT_RGB), "jpg", f);
                ImageItem item = new ImageItem();
                item.path = f.getAbsolutePath();
                items.add(item);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
    }
}
