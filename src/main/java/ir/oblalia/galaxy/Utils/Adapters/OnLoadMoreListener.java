/*
 * Declares a single no-argument callback, onLoadMore, returning nothing.
 */
package ir.oblalia.galaxy.Utils.Adapters;

public interface OnLoadMoreListener {
    void onLoadMore();
}
