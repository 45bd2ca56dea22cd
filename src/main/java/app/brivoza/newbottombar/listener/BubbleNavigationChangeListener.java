/*
 * Callback that receives a navigation item's view and its position.
 */
package app.brivoza.newbottombar.listener;

import android.view.View;

public interface BubbleNavigationChangeListener {
  void onNavigationChanged(View view, int position);
}
