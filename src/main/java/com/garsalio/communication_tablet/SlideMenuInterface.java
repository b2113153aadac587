/*
 * Declares the callback that reports which slide-menu item id was clicked.
 */
package com.garsalio.communication_tablet;

public interface SlideMenuInterface {
  
    public interface OnSlideMenuItemClickListener
    {
      public void onSlideMenuItemClick(int itemId);
    }
}
