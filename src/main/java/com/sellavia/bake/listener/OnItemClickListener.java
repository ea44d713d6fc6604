package com.sellavia.bake.listener;

/**
 * Click on a list row. clickType tells which part was hit (each cell defines its own codes).
 */
public interface OnItemClickListener<T> {
    void onItemClick(int clickType, int position, T data);
}
