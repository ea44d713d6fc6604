/*
 * Callbacks for footer states: no more items, loading more, errors with text, and network
 * availability changes.
 */
package com.sellavia.bake.view.footerView;

public interface FooterViewListener {
	public void onNoMore();
	public void onNoMore(CharSequence text);
	public void onLoadingMore();
	public void onError(CharSequence text);
	public void onNetChange(boolean available);
}
