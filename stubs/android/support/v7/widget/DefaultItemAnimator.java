// Stand-in for the Android support library's DefaultItemAnimator: accepted by RecyclerView.setItemAnimator; items change without animation here.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
