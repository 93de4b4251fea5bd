package com.ralvovo.gulou.fragment;

/**
 * Implemented by activities that host BaseFragments: each fragment reports itself here when it is
 * shown, so the activity can offer it the back key first.
 */
public interface BackHandlerInterface {
    void setCurrentFragment(BaseFragment currentFragment);
}
