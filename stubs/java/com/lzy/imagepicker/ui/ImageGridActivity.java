/**
 * Stand-in for the ImagePicker library's ImageGridActivity (not served by any registry): a grid of the device's
 * images (newest first, a camera tile first when showCamera). Multi mode picks up to selectLimit and returns them
 * with 完成; single mode returns the tapped image, centre-cropped to outPutX x outPutY when crop is on. Extra
 * "TAKE"=true opens the camera at once. Result: RESULT_CODE_ITEMS with EXTRA_RESULT_ITEMS (ArrayList of ImageItem).
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    private static final int REQUEST_CAMERA = 1001;
    private final ImagePicker picker = ImagePicker.getInstance();
    private final ArrayList<ImageItem> images = new ArrayList<ImageItem>(), selected = new ArrayList<ImageItem>();
    private String photoPath;
    private TextView done;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) photoPath = state.getString("photo");
        if (getIntent().getBooleanExtra("TAKE", false)) {
            if (state == null) takePhoto();
            return;
        }
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                ImageItem item = new ImageItem();
                item.name = c.getString(0);
                item.path = c.getString(1);
                item.size = c.getLong(2);
                images.add(item);
            }
            c.close();
        }
        final int first = picker.isShowCamera() ? 1 : 0;
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size() + first;
            }

            @Override
            public Object getItem(int position) {
                return position < first ? null : images.get(position - first);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return position < first ? 1 : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = (ImageView) convertView;
                if (iv == null) {
                    iv = new ImageView(ImageGridActivity.this) {
                        @Override
                        protected void onMeasure(int widthSpec, int heightSpec) {
                            super.onMeasure(widthSpec, widthSpec);
                        }
                    };
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if (position < first) {
                    iv.setScaleType(ImageView.ScaleType.CENTER);
                    iv.setBackgroundColor(0xFF555555);
                    iv.setImageResource(android.R.drawable.ic_menu_camera);
                } else {
                    ImageItem item = images.get(position - first);
                    picker.getImageLoader().displayImage(ImageGridActivity.this, item.path, iv, cell, cell);
                    iv.setColorFilter(selected.contains(item) ? 0x99000000 : 0);
                }
                return iv;
            }
        };
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(2);
        grid.setVerticalSpacing(2);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < first) {
                    takePhoto();
                    return;
                }
                ImageItem item = images.get(position - first);
                if (!picker.isMultiMode()) {
                    pick(item);
                } else if (!selected.remove(item)) {
                    if (selected.size() < picker.getSelectLimit()) selected.add(item);
                    else Toast.makeText(ImageGridActivity.this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                }
                done.setText("完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
                adapter.notifyDataSetChanged();
            }
        });
        TextView title = label(this, "图片");
        done = label(this, "完成(0/" + picker.getSelectLimit() + ")");
        done.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) finishWith(new ArrayList<ImageItem>(selected));
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar(this, title, done));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /** The camera writes to a file in the external cache dir (a file:// Uri, as targetSdk 22 allows). */
    private void takePhoto() {
        File file = new File(getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        photoPath = file.getAbsolutePath();
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            if (getIntent().getBooleanExtra("TAKE", false)) finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        if (resultCode == RESULT_OK) {
            File file = new File(photoPath);
            ImageItem item = new ImageItem();
            item.name = file.getName();
            item.path = photoPath;
            item.size = file.length();
            pick(item);
        } else if (getIntent().getBooleanExtra("TAKE", false)) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo", photoPath);
    }

    /** Returns one image; in single mode with crop on, its centre crop. */
    private void pick(ImageItem item) {
        ArrayList<ImageItem> list = new ArrayList<ImageItem>();
        // Where the library opens a crop screen with a box the user can move, this stub cuts the
        // centre at once without asking.
        list.add(!picker.isMultiMode() && picker.isCrop() ? crop(item.path) : item);
        finishWith(list);
    }

    private void finishWith(ArrayList<ImageItem> list) {
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, list));
        finish();
    }

    /** Scales the image to cover outPutX x outPutY, cuts out the centre and saves it as a JPEG in the cache dir. */
    private ImageItem crop(String path) {
        int w = picker.getOutPutX(), h = picker.getOutPutY();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= w && o.outHeight / (o.inSampleSize * 2) >= h) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(path, o);
        float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        int sw = (int) (w / scale), sh = (int) (h / scale);
        int left = (src.getWidth() - sw) / 2, top = (src.getHeight() - sh) / 2;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, new Rect(left, top, left + sw, top + sh), new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream os = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        ImageItem item = new ImageItem();
        item.name = file.getName();
        item.path = file.getAbsolutePath();
        item.size = file.length();
        item.width = w;
        item.height = h;
        return item;
    }

    /** The dark top bar of the picker screens: 返回 (finishes), a title and an optional action. */
    static LinearLayout bar(final Activity activity, TextView title, TextView action) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xFF393A3F);
        TextView back = label(activity, "返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        bar.addView(back);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(action);
        return bar;
    }

    static TextView label(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setTextSize(16);
        int p = (int) (12 * context.getResources().getDisplayMetrics().density);
        t.setPadding(p, p, p, p);
        return t;
    }
}
