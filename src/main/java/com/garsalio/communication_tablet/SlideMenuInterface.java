package com.garsalio.communication_tablet;

public abstract interface SlideMenuInterface {
  
    public static abstract interface OnSlideMenuItemClickListener
    {
      public abstract void onSlideMenuItemClick(int paramInt);
    }
}
